/*
 * Each instance draws one heads-up element, chosen by a mode byte, over shared game state held in
 * static fields of Sprite, Player, GameState and View. setMode sets the element's position and
 * loads the sprites and strings that the chosen mode's drawing reads, so it comes before tick and
 * render. tick runs once per frame to update per-frame state: the icon's vertical position and the
 * popup's countdown. render then draws from those fields. Two modes also write results back: the
 * compass sets the wind drift and wind vector, and the counters store the widths of the texts they
 * drew. Both tick and render do nothing while visible is false.
 */
import javax.microedition.lcdui.Graphics;

public final class HudRenderer
{
    // mode: 0=item icon with magazine bar, 1=item name popup, 2=counters,
    //       3=compass, 4=clock, 5=heading strip, 6=difficulty label, 7=none
    private byte  mode;
    /**
     * Left edge of the element in screen pixels, set by setMode for each mode that positions
     * itself.
     */
    private int   originX;
    /**
     * Top edge of the element; for the item icon it is recomputed every tick, so the 0 set in
     * setMode is only a starting value.
     */
    private int   baseY;
    int           countdown;   // remaining display time of the item name popup
    boolean       visible;     // element is active/visible

    private Screen  rect;        // reused for the magazine bar rectangle

    // heading strip: angle where the first sector starts and the strip offset of each sector
    private static int      anchor        = Engine.toFixed(45);
    /**
     * Indexed by heading sector 0 to 7, giving the x position in the strip image where that
     * sector's start is drawn.
     */
    private static int[]    segmentOffsets = { 7, 20, 33, 48, 63, 77, 90, 103 };

    /**
     * Mode 7 matches no case in tick or render, so a new renderer draws nothing until setMode is
     * called; visible must also be set by the caller before anything shows.
     */
    public HudRenderer()
    {
        rect       = new Screen();
        countdown  = 0;
        visible    = false;
        baseY      = 0;
        originX    = 0;
        mode       = 7;
    }

    final void setMode(byte mode)
    {
        this.mode = mode;
        switch (mode)
        {
            case 0:
                // The arrays are rebuilt on every call to setMode(0), so they always match the
                // current Player.weaponCount and Player.itemCount.
                Sprite.weaponIcons = new Sprite[Player.weaponCount];
                Sprite.itemIcons  = new Sprite[Player.itemCount];
                Sprite.weaponNames       = new String[Player.weaponCount];
                Sprite.itemNames    = new String[Player.itemCount];
                for (int i = 0; i < Player.weaponCount; i++)
                {
                    // Icon resources use the same base id plus item type as resolveIconId, so icon
                    // and name for type t come from ids base+t in their respective ranges.
                    Sprite.weaponIcons[i] = new Sprite(Sprite.loadResource(570556898 + Player.weapons[i]));
                    Sprite.weaponNames[i]      = Resources.getString(resolveLabelId(Player.weapons[i]));
                }
                for (int i = 0; i < Player.itemCount; i++)
                {
                    Sprite.itemIcons[i] = new Sprite(Sprite.loadResource(570556898 + Player.items[i]));
                    Sprite.itemNames[i]   = Resources.getString(resolveLabelId(Player.items[i]));
                }
                // The icon sits 3 px from the left edge; its y is set by tick from the icon
                // height.
                originX = 3;
                baseY   = 0;
                break;

            case 1:
                originX = 0;
                // The popup text line sits 46 px above the bottom of the screen.
                baseY   = Screen.screenHeight - 46;
                break;

            case 3:
                Sprite.compassFrames   = new Sprite(Sprite.loadResource(570556921));
                // The compass is right-aligned, so its x depends on the loaded sprite's width.
                originX = Screen.screenWidth - Sprite.compassFrames.width();
                baseY   = 0;
                break;

            case 4:
                // The clock background width is measured once from "00:00", so any longer text
                // drawn later, such as three-digit minutes, extends past the box.
                Sprite.clockWidth = Engine.font.stringWidth("00:00");
                originX    = 0;
                baseY      = 0;
                break;

            case 5:
                Sprite.headingStrip = new Sprite(Sprite.loadResource(570556939));
                // The strip view is a quarter of the screen wide and centred; on a 240 px screen
                // it is 60 px wide starting at x = 90.
                Sprite.stripViewWidth    = Screen.screenWidth >> 2;
                originX  = (Screen.screenWidth - Sprite.stripViewWidth) >> 1;
                baseY    = 0;
                break;

            case 6:
            {
                // One of three label ids is picked by Sprite.challengeStart, which is expected to
                // be 0, 1 or 2.
                int id = -1;
                if (0 == Sprite.challengeStart) id = 570360088;
                if (1 == Sprite.challengeStart) id = 570360090;
                if (2 == Sprite.challengeStart) id = 570360091;
                Sprite.difficultyLabel = Resources.getString(id);

                break;
            }
        }
    }

    final void tick(int elapsed)
    {
        // While hidden, nothing updates, so the popup countdown pauses rather than running out.
        if (!visible) return;

        Sprite target = null;
        switch (mode)
        {
            case 0:
                // Only types up to 10 have icons; resolveIconId returns -1 for anything larger.
                if (resolveIconId(Player.currentWeapon) != -1)
                {
                    if (ItemKind.isPrimary(Player.currentWeapon)) target = Sprite.weaponIcons[Player.weaponSlot];
                    else if (ItemKind.isSecondary(Player.currentWeapon)) target = Sprite.itemIcons[Player.weaponSlot];
                    // Bottom-aligns the icon, leaving one font line of space below it.
                    baseY = Screen.screenHeight - target.height() - Engine.font.height();
                }
                break;

            case 1:
                if (countdown > 0)
                {
                    // The countdown is clamped at zero, so 100 with an elapsed time of 150 becomes
                    // 0 rather than -50.
                    countdown -= elapsed;
                    if (countdown <= 0) countdown = 0;
                }
                break;
        }
    }

    /**
     * Types 0 to 10 map to consecutive resource ids from a fixed base; -1 means the type has no
     * icon.
     */
    private static int resolveIconId(int index)
    {
        if (index <= 10) return index + 570556898;
        return -1;
    }

    /**
     * Same mapping as resolveIconId, but into the range of label string ids.
     */
    private static int resolveLabelId(int index)
    {
        if (index <= 10) return index + 570360228;
        return -1;
    }

    final void render(Graphics graphics)
    {
        if (!visible) return;

        Sprite target = null;
        switch (mode)
        {
            // ---- Item icon + magazine bar ----
            case 0:
            {
                // The item type decides both which icon array is used and which magazine layout
                // applies; Player.weaponSlot indexes the array.
                byte type = Player.currentWeapon;
                if (resolveIconId(type) != -1)
                {
                    if (ItemKind.isPrimary(type))
                        target = Sprite.weaponIcons[Player.weaponSlot];
                    else if (ItemKind.isSecondary(type))
                        target = Sprite.itemIcons[Player.weaponSlot];

                    // target stays null for a type that is neither primary nor secondary, and then
                    // nothing is drawn.
                    if (target != null)
                    {
                        // the icon is hidden while zoomed, unless a redraw is pending
                        if (!GameState.zoomed || View.fullRedraw)
                            target.draw(graphics, originX, baseY);

                        // magazine bar: drawn only for primary items of certain types
                        if (ItemKind.isPrimary(type))
                        {
                            // The entry for this type holds fillStart and fillEnd, measured in
                            // units of the bar's unit width.
                            ItemKind entry = Sprite.magazineBars[type];
                            // Clearing the size first means types 0 to 5 set a layout below, while
                            // any other type leaves the width at 0 and the bar is skipped.
                            this.rect.height = 0;
                            this.rect.width = 0;
                            switch (Player.currentWeapon)
                            {
                                case 0:
                                    this.rect.x = originX + 4;
                                    this.rect.y = baseY + 13;
                                    this.rect.width = 2;
                                    this.rect.height = 4;
                                    break;
                                case 1:
                                    this.rect.x = originX + 3;
                                    this.rect.y = baseY + 13;
                                    this.rect.width = 3;
                                    this.rect.height = 4;
                                    break;
                                case 2:
                                    this.rect.x = originX + 3;
                                    this.rect.y = baseY + 13;
                                    this.rect.width = 3;
                                    this.rect.height = 4;
                                    break;
                                case 3:
                                    this.rect.x = originX + 2;
                                    this.rect.y = baseY + 10;
                                    this.rect.width = 5;
                                    this.rect.height = 7;
                                    break;
                                case 4:
                                    this.rect.x = originX + 2;
                                    this.rect.y = baseY + 8;
                                    this.rect.width = 5;
                                    this.rect.height = 7;
                                    break;
                                case 5:
                                    this.rect.x = originX + 3;
                                    this.rect.y = baseY + 13;
                                    this.rect.width = 3;
                                    this.rect.height = 4;
                                    break;
                            }

                            // For type 3, with fillStart 1 and fillEnd 3: offsetRight is
                            // originX+2+15, x becomes originX+7, and the drawn width is 10.
                            if (this.rect.width != 0)
                            {
                                // bar spans from the entry's start to its end, scaled by the unit width
                                int offsetRight = this.rect.x + entry.fillEnd * this.rect.width;
                                // offsetRight must be computed from the unshifted x before this
                                // line moves x, or the end would be offset twice.
                                this.rect.x = this.rect.x + entry.fillStart * this.rect.width;
                                this.rect.width = offsetRight - this.rect.x;
                                graphics.setColor(11641203);
                                graphics.fillRect(this.rect.x, this.rect.y,
                                        this.rect.width, this.rect.height);
                            }
                        }
                    }
                }
                return;
            }

            // ---- Item name popup ----
            case 1:
                // No popup is drawn for type 11 or while zoomed.
                if (Player.currentWeapon == 11 || GameState.zoomed) return;
                // countdown is set from outside this class; the popup shows only until tick runs
                // it down to 0.
                if (countdown > 0)
                {
                    String text;
                    // Primary types read the weapon name array and all others read the item name
                    // array, both indexed by the same slot.
                    if (ItemKind.isPrimary(Player.currentWeapon))
                        text = Sprite.weaponNames[Player.weaponSlot];
                    else
                        text = Sprite.itemNames[Player.weaponSlot];
                    if (text != null)
                    {
                        graphics.setColor(6241315);
                        // The filled box reaches 2 px past the text on the left, right and top,
                        // centred on the screen.
                        graphics.fillRect(
                                ((Screen.screenWidth - Engine.font.stringWidth(text)) >> 1) - 2, baseY - 2,
                                Engine.font.stringWidth(text) + 4, Engine.font.height() + 4);
                        graphics.setColor(12030583);
                        graphics.drawRect(
                                ((Screen.screenWidth - Engine.font.stringWidth(text)) >> 1) - 2, baseY - 2,
                                Engine.font.stringWidth(text) + 4, Engine.font.height() + 2);
                        Engine.font.drawString(graphics, text, Screen.screenWidth >> 1, baseY, 1);
                    }
                }

                return;

            // ---- Counters ----
            case 2:
                // Type 11 while zoomed draws all three counters. Otherwise only the ratio line
                // is shown, and only while zoomed.
                if (Player.currentWeapon == 11 && GameState.zoomed)
                {
                    // The ratio is targetDistance scaled to 0..500 of maxDistance, and a
                    // maxDistance of 0 would divide by zero.
                    int ratio = (500 * Sprite.targetDistance) / View.maxDistance;
                    // Each counter line is drawn only when its value is positive, so a zero
                    // weight, points or range leaves its line blank.
                    if (Sprite.targetWeight > 0)
                    {
                        // Resources.replace puts the number into the format string in place of
                        // "%i".
                        String text = Resources.replace(View.weightFormat, "%i",
                                Sprite.targetWeight + "");
                        // The weight line sits 50 px above the bottom and the points line one font
                        // height above it.
                        Engine.font.drawString(graphics, text, Screen.screenWidth >> 1,
                                Screen.screenHeight - 50, 1);
                        // The width of each text as drawn is stored on Sprite for later use.
                        Sprite.weightTextWidth = Engine.font.stringWidth(text);
                    }
                    if (Sprite.targetPoints > 0)
                    {
                        String text = Resources.replace(View.pointsFormat, "%i",
                                Sprite.targetPoints + "");
                        Engine.font.drawString(graphics, text, Screen.screenWidth >> 1,
                                (Screen.screenHeight - 50) - Engine.font.height(), 1);
                        Sprite.pointsTextWidth = Engine.font.stringWidth(text);
                    }
                    if (ratio > 0)
                    {
                        String text = Resources.replace(Sprite.rangeFormat, "%i",
                                ratio + "");
                        // The range line is drawn near the top, at y = 25, centred horizontally.
                        Engine.font.drawString(graphics, text, Screen.screenWidth >> 1, 25, 1);
                        Sprite.rangeTextWidth = Engine.font.stringWidth(text);
                    }
                    return;
                }
                if (GameState.zoomed)
                {
                    int ratio;
                    // For a distance of 300 and a maxDistance of 1000, the ratio is 150; any ratio
                    // that rounds down to 0 is not shown.
                    if ((ratio = (500 * Sprite.targetDistance) / View.maxDistance) > 0)
                    {
                        String text = Resources.replace(Sprite.rangeFormat, "%i", ratio + "");
                        Engine.font.drawString(graphics, text, Screen.screenWidth >> 1, 25, 1);
                        Sprite.rangeTextWidth = Engine.font.stringWidth(text);
                    }
                }
                return;

            // ---- Compass: direction arrow ----
            case 3:
                if (GameState.zoomed) return;
                int windAngle;
                // With the weapon held, the wind is measured relative to the player's heading;
                // otherwise it is measured against a fixed 90 degrees in fixed-point units.
                if (Sprite.hitWeaponHeld)
                {
                    windAngle = Sprite.windDirection - GameState.player.heading;
                } else
                {
                    windAngle = Sprite.windDirection - Engine.toFixed(90);
                }
                // A single addition brings the difference back into 0 to fullCircle, provided it
                // is not below -fullCircle.
                if (windAngle < 0) windAngle += Angles.fullCircle;
                int degStep = Angles.fullCircle / 8;
                // i is the octant windAngle falls in, and k is the next octant, wrapping from 7
                // back to 0.
                int i = windAngle / degStep, k = i + 1 == 8 ? 0 : i + 1;
                // baseIndex keeps the unsnapped octant, because the interpolation below must use
                // the octant windAngle actually lies in.
                int baseIndex = i;
                // Snap to whichever octant boundary is nearer, so the arrow frame is rounded
                // rather than truncated. The next boundary is (i + 1) * degStep, also for i = 7,
                // whose frame wraps to k = 0.
                if (Math.abs(degStep * i - windAngle) > Math.abs(degStep * (i + 1) - windAngle)) i = k;
                // The eight arrow frames are stacked vertically, one per octant; in a 64 px tall
                // image each is 8 px high, and frame 3 starts at y = 24.
                int bitmapW = Sprite.compassFrames.width(), bitmapH = Sprite.compassFrames.height() / 8;
                Sprite.compassFrames.drawSubRegion(graphics, 0, i * bitmapH, bitmapW, bitmapH, originX, baseY, 0);
                // offset runs from 0 up to degStep-1 within the octant.
                int offset = windAngle - baseIndex * degStep;
                int prevAngle = 0, nextAngle = 0;
                // The interpolated value rises and falls over each group of four octants: 0 to
                // maxWindDrift/2, maxWindDrift/2 to maxWindDrift, maxWindDrift back to
                // maxWindDrift/2, then to 0.
                switch (baseIndex & 3)
                {
                    case 0: prevAngle = 0; nextAngle = Sprite.maxWindDrift >> 1; break;
                    case 1: prevAngle = Sprite.maxWindDrift >> 1; nextAngle = Sprite.maxWindDrift; break;
                    case 2: prevAngle = Sprite.maxWindDrift; nextAngle = Sprite.maxWindDrift >> 1; break;
                    case 3: prevAngle = Sprite.maxWindDrift >> 1; nextAngle = 0; break;
                }
                // Octants 0 to 3 are negated, so the drift is negative over one half of the circle
                // and positive over the other.
                if (baseIndex < 4)
                {
                    prevAngle = -prevAngle;
                    nextAngle = -nextAngle;
                }
                // Linear interpolation across the unsnapped octant, where offset is the distance
                // from that octant's start, the same octant prevAngle and nextAngle come from.
                Sprite.windDrift = prevAngle + offset * (nextAngle - prevAngle) / degStep;
                // For example, with maxWindDrift 40, baseIndex 1 and offset degStep/2, prevAngle
                // is -20, nextAngle is -40 and windDrift is -30. The wind vector is rebuilt only
                // when this branch runs, which is never while zoomed.
                Sprite.windVector.setPosition(Engine.cos(Sprite.windDrift), Engine.sin(Sprite.windDrift));
                return;

            // ---- Clock: time of day or elapsed time ----
            case 4:
            {
                // The clock is hidden while zoomed, except on level 13.
                if (!GameState.zoomed || GameState.levelIndex == 13)
                {
                    graphics.setColor(5189936);
                    graphics.fillRect(originX, baseY, Sprite.clockWidth,
                            Engine.font.height() + 2);
                    String text;
                    // Level 0 shows a time of day; every other level shows elapsed minutes and
                    // seconds.
                    if (GameState.levelIndex == 0)
                    {
                        // The elapsed share of levelTime maps onto 720 minutes of a 12-hour day that
                        // starts at 6:00. For example, with half the time gone, dayMinutes is 360,
                        // which shows 12:00, and three quarters gone shows 03:00. A levelTime of 0
                        // would divide by zero.
                        int dayMinutes = 720 * (Resources.levelTime - GameState.clock) / Resources.levelTime;
                        int hours = 6 + dayMinutes / 60;
                        int minutes = dayMinutes % 60;
                        // Hours past 12 wrap to a 12-hour face, so a dayMinutes of 450 gives hours
                        // 13, shown as 01:30.
                        if (hours > 12)
                        {
                            hours -= 12;
                        }
                        // Each digit is built separately to zero-pad both fields, so 6 hours 5
                        // minutes reads 06:05.
                        int highTens = hours / 10;
                        int highOnes = hours % 10;
                        int lowTens = minutes / 10;
                        int lowOnes = minutes % 10;
                        text = highTens + "" + highOnes + ":" + lowTens + "" + lowOnes;
                    } else
                    {
                        // The clock is in milliseconds. For example, 83500 ms gives 83
                        // seconds, which shows 01:23. Minutes of 100 or more produce a 3-digit
                        // tens part.
                        int totalSeconds = GameState.clock / 1000;
                        int minutes = totalSeconds / 60;
                        int seconds = totalSeconds % 60;
                        int highTens = minutes / 10;
                        int highOnes = minutes % 10;
                        int lowTens = seconds / 10;
                        int lowOnes = seconds % 10;
                        text = highTens + "" + highOnes + ":" + lowTens + "" + lowOnes;
                    }
                    // The text is drawn 1 px below the box top, inside the background, which is
                    // one font height plus 2 px tall.
                    Engine.font.drawString(graphics, text, originX, baseY + 1, 0);
                }
                return;
            }

            // ---- Heading strip ----
            case 5:
            {
                if (GameState.zoomed)
                    return;
                int heading = GameState.player.heading;
                int stripWidth = Sprite.headingStrip.width();
                int viewWidth = Sprite.stripViewWidth;
                int stripHeight = Sprite.headingStrip.height();
                int sectorSize = Angles.fullCircle / 8;
                // Headings below the anchor are moved up by a full turn so that heading minus
                // anchor is never negative; for a heading within one turn, the sector is 0 to 7.
                // In degrees, a heading of 10 becomes 370, giving sector 7 with a start at 360.
                if (heading < anchor) heading += Angles.fullCircle;
                int sector = (heading - anchor) / sectorSize;
                int sectorStart = anchor + sectorSize * sector;
                int srcX = segmentOffsets[sector];
                // Converts the angle past the sector start into strip pixels, with the whole strip
                // standing for a full circle; with a 120 px strip, 10 degrees past the start is a
                // 3 px shift.
                int shift = stripWidth * (heading - sectorStart) / Angles.fullCircle;
                // The strip is circular, so a position past its right end wraps to the start.
                if ((srcX += shift) >= stripWidth) srcX -= stripWidth;
                int centerSrcX = srcX;
                // The view's centre shows the heading; the right half is filled first, starting
                // from centerSrcX.
                int destX = originX + (viewWidth >> 1);
                int remaining = viewWidth >> 1;
                // right half, starting at the centre of the view
                while (remaining > 0)
                {
                    // Each chunk runs up to the end of the strip image, then the loop wraps srcX
                    // to 0 and continues until half the view is filled.
                    int chunk = Math.min(remaining, stripWidth - srcX);
                    Sprite.headingStrip.drawSubRegion(graphics, srcX, 0, chunk, stripHeight,
                            destX, baseY, 0);
                    if ((srcX += chunk) >= stripWidth) srcX = 0;
                    destX += chunk;
                    remaining -= chunk;
                }
                // left half, ending at the centre of the view
                destX = originX;
                // The left half starts half a view width before the centre position in the strip,
                // wrapping backwards past 0 to the strip's end.
                if ((srcX = centerSrcX - (viewWidth >> 1)) < 0) srcX += stripWidth;
                remaining = viewWidth >> 1;
                while (remaining > 0)
                {
                    int chunk = Math.min(viewWidth >> 1, stripWidth - srcX);
                    Sprite.headingStrip.drawSubRegion(graphics, srcX, 0, chunk, stripHeight,
                            destX, baseY, 0);
                    if ((srcX += chunk) >= stripWidth) srcX = 0;
                    destX += chunk;
                    remaining -= chunk;
                }
                return;
            }

            // ---- Difficulty label ----
            case 6:
            {
                // The label is centred horizontally on a black band 14 px tall at the top of the
                // screen, 2 px wider than the text on each side.
                int labelX = (Screen.screenWidth - Engine.font.stringWidth(Sprite.difficultyLabel)) >> 1;
                graphics.setColor(0);
                graphics.fillRect(labelX - 2, 0,
                        Engine.font.stringWidth(Sprite.difficultyLabel) + 4, 14);
                Engine.font.drawString(graphics, Sprite.difficultyLabel, labelX, baseY + 1, 0);
            }
        }
    }
}

/**
 * Something placed in the world, at a fixed-point position.
 */
class Entity {

    final GameState position = new GameState();
}

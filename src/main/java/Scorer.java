/**
 * Key bits of the current frame: bit 0 up, 1 down, 2 left, 3 right,
 * 4 fire, 5 right soft, 6 left soft, 7 clear, 8 to 17 the digits, 18 star, 19 hash, 20 back.
 */
public class Scorer {
    // the keys pressed this frame
    public static int getKeys(GameBase game, byte which) {
        return game.newKeys;
    }

    // the keys held down
    public static int pollKeys(GameBase game, byte which) {
        return game.heldKeys;
    }
}

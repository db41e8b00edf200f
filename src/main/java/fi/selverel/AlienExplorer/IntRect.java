package fi.selverel.AlienExplorer;

// Rectangle with integer coordinates.
public final class IntRect {
    // Maximum y.
    int maxY;

    // Maximum x.
    int maxX;

    // Minimum y.
    int minY;

    // Minimum x.
    int minX;

    /**
     * Integer rectangle, all bounds zero.
     */
    public IntRect() {
        maxY = 0;
        maxX = 0;
        minY = 0;
        minX = 0;
    }
}

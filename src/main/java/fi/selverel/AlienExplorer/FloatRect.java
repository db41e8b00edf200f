package fi.selverel.AlienExplorer;

// Rectangle with float coordinates.
public final class FloatRect {
    // Maximum y.
    float maxY;

    // Maximum x.
    float maxX;

    // Minimum y.
    float minY;

    // Minimum x.
    float minX;

    /**
     * All bounds start at zero, an empty area at the origin.
     */
    public FloatRect() {
        maxY = 0.0F;  
        maxX = 0.0F;
        minY = 0.0F;
        minX = 0.0F;
    }

    // Returns whether a point is within the area.
    public final boolean contains(float x, float y) {
        // Edges count as inside.
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }
}

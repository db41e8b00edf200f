package fi.selverel.AlienExplorer;

final class Frame
{
    final FrameGroup group;
    String label;
    int totalWeight;
    int weight;
    
    /**
     * Parses "label:weight:totalWeight"; when the numbers are missing or malformed they stay 0, or
     * weight alone keeps its value.
     */
    public Frame(final FrameGroup group, final String s) {
        this.group = group;
        final String[] split = s.split(":");
        this.label = split[0].trim();
        try {
            this.weight = Integer.parseInt(split[1]);
            this.totalWeight = Integer.parseInt(split[2]);
        }
        catch (Exception ex) {}
    }
}

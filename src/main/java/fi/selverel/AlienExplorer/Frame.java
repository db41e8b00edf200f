package fi.selverel.AlienExplorer;

final class Frame
{
    final FrameGroup group;
    String label;
    int height;
    int width;
    
    /**
     * Parses "label:width:height"; when the numbers are missing or malformed they stay 0, or
     * width alone keeps its value.
     */
    public Frame(final FrameGroup group, final String s) {
        this.group = group;
        final String[] split = s.split(":");
        this.label = split[0].trim();
        try {
            this.width = Integer.parseInt(split[1]);
            this.height = Integer.parseInt(split[2]);
        }
        catch (Exception ex) {}
    }
}

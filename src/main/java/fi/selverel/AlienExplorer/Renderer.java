package fi.selverel.AlienExplorer;

/**
 * Drawing and sound sink. Draw calls are expected to sit between begin() and end().
 */
public interface Renderer {
	
	public void begin();

	public void translate(float x, float y);

	public void setColor(int color);

	public void moveTo(int x, int y);

	/**
	 * The arc takes a single float radius, rx, for both axes.
	 */
	public void drawArc(int cx, int cy, float rx, int startAngle, int arcAngle);

	public void drawPixel(int x, int y, int color);

	public void fillRect(int x, int y, int width, int height);

	/**
	 * The alpha value is passed through as given.
	 */
	public void drawImage(int x, int y, int index, int subImageIndex, int frameGroup, int alpha);

	public void drawText(String string);
	
	public void playSound(String name, int sizeOverride);

	public void end();
	
	public void loadTexture(String filename);

	public void setFont(int font);

	public void lineTo(int x2, int y2);
	
	public void drawLine(int x1, int y1, int x2, int y2);

	public void clear();

	public void setSize(int width, int height);

	public void show();

	public void hide();

}

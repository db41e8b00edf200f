package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

import java.text.NumberFormat;

/**
 * Displays a scrollable list of results and achievements.
 */
public final class ResultsPanel extends ScrollController implements UiElement {

	com.badlogic.gdx.graphics.Color labelColor;
	com.badlogic.gdx.graphics.Color valueColor;
	private Tween source = null;
	private AchievementManager model;
	private int originX;
	private int originY;
	private Array<ScoreRow> rows;
	private int rowWidth;
	private int rowHeight;
	private int columnX;
	com.badlogic.gdx.graphics.Color highlightColor;
	com.badlogic.gdx.graphics.Color shadowColor;
	com.badlogic.gdx.graphics.Color accentColor;
	com.badlogic.gdx.graphics.Color dimColor;
	private Matrix4 transform;
	int spacing;

	/**
	 * Creates a results panel with cached sizes and default colors, and builds one
	 * row per achievement.
	 *
	 * @param panelModel The achievement data model
	 * @param x          Layout offset used for the scroll range and row positions
	 * @param y          Starting position of the list
	 */
	public ResultsPanel(final AchievementManager panelModel, final int x, final int y) {
		super(true);
		this.model = panelModel;
		this.originX = x;
		this.originY = y;
		this.rows = new Array<ScoreRow>();
		this.rowWidth = (int) (RenderManager.getScreenWidth() * 0.95F);
		// The row height is about 30 percent of the row width. For example, a 950 px row is 285 px
		// tall.
		this.rowHeight = (int) (this.rowWidth / 3.3333F);
		this.columnX = RenderManager.getScreenWidth() / 2 - this.rowWidth / 2;
		this.highlightColor = GameSettings.highlightColor;
		this.shadowColor = GameSettings.whiteColor;
		this.accentColor = GameSettings.darkOverlayColor;
		this.dimColor = GameSettings.softWhiteColor;
		// This replaces the shared GameSettings number format with a grouped integer format for
		// every user.
		GameSettings.nf = NumberFormat.getIntegerInstance();
		GameSettings.nf.setGroupingUsed(true);

		this.transform = new Matrix4();
		int count = this.model.achievements.size;
		this.spacing = (int) (RenderManager.getScreenWidth() * 0.95F / 300.0F * 30.0F);

		// Achievements are added in reverse order, so the last one becomes the first row.
		for (int i = count - 1; i >= 0; --i) {
			Slot slot = (Slot) this.model.achievements.get(i);
			this.rows.add(new ScoreRow(this, this.columnX, this.rowWidth, this.rowHeight, slot));
		}

	}

	/**
	 * Sets a transition source used for positioning.
	 *
	 * @param transition Transition source providing position offsets
	 */
	@Override
	public final void setTransition(final Tween transition) {
		this.source = transition;
	}

	/**
	 * Refreshes each row, sets the scroll range and lays out the rows that are not
	 * unlocked before the unlocked ones.
	 */
	@Override
	public final void resetState() {
		super.resetState();

		for (ScoreRow sr : this.rows) {
			sr.refreshText();
		}

		int gap = RenderManager.scaleYInt(16);
		final int listH = this.rows.size * (this.rowHeight + gap);
		int pos = this.originY;
		// The list height minus originX gives the scroll range, and originY plus originX is the
		// start.
		this.setBounds((float) (listH - this.originX), (float) this.originY, (float) (this.originY + this.originX));

		// Locked rows are placed first, and unlocked rows after them. pos carries over between the
		// two loops, so no rows overlap.
		for (ScoreRow sr : this.rows) {
			if (!sr.entry.unlocked) {
				sr.setOffsetY(pos - listH + this.originX + gap);
				pos = this.rowHeight + gap + pos;
			}
		}

		for (ScoreRow sr2 : this.rows) {
			if (sr2.entry.unlocked) {
				sr2.setOffsetY(pos - listH + this.originX + gap);
				pos += this.rowHeight + gap;
			}
		}

	}

	/**
	 * Reads the current offset from the transition source (if active) and
	 * renders each visible score row with the combined scroll and transition offset.
	 */
	@Override
	public final void render() {
		int offX;
		int offY;
		if (this.source != null) {
			offX = (int) this.source.getOffsetX(null);
			offY = (int) this.source.getOffsetY(null);
			// Once the tween is finished its last offset is still used for this frame, then it is
			// dropped.
			if (this.source.isFinished()) {
				this.source = null;
			}
		} else {
			offY = 0;
			offX = 0;
		}

		for (ScoreRow sr : this.rows) {
			if (sr.isVisibleRow((int) this.position, RenderManager.getScreenHeight())) {
				sr.render(this.transform, offX, (int) this.position + offY);
			}
		}

	}
}

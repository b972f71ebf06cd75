package GUI;

import Entity.GameCharacter;

import Main.Storage;

import Manager.GameManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.Color;

/**
 * Nifty builder for the score tab window. <br>
 * The score tab displays the score of the players.
 *
 * @see NiftyWindow
 */
public class NiftyScoreTab extends NiftyWindow {

	/**
	 * Also the number of rows cleared on each update; rows are indexed 0..lineCount-1.
	 */
	private int lineCount; /* number of line displayed in the window*/
	private TextRenderer timerText;

	/**
	 * Create a score tab window with text and 12 lines used for display all
	 * the players <br>
	 */
	public NiftyScoreTab() {
		this("ScoreTabFrame", "/Interface/Gui/General/GUI-scoreTab_frame.png", 12);
	}

	/**
	 * Create a score tab window with text and several {@code lineCount} lines
	 * used for display all the player score.<br>
	 *
	 * @param frameName id of the window
	 * @param bgImage   background image of the window
	 * @param lineCount number of score lines
	 */
	public NiftyScoreTab(String frameName, String bgImage, int lineCount) {
		super(frameName, "0", "0");
		this.lineCount = lineCount;
		childLayoutAbsolute();
		width("665");
		height("620");
		backgroundImage(bgImage);
		visible(false);
		text(new TextBuilder(id + "_timer") {{
			text("Time left :");
			font("Interface/Fonts/ChaosScore.fnt");
			wrap(false);
			width("342");
			color("#ffff");
			textHAlignLeft();
			x("225");
			y("113");
		}});
		panel(new NiftyButton("closeButton_" + id, "toggleWindow(" + id + ")", 3, "635", "11", "26", "26"));

		for (int i = 0; i < lineCount; i++) {
			final int j = i;
			panel(new PanelBuilder(id + "_line_" + j) {{
				childLayoutAbsolute();
				x("0");
				// Rows are 25px apart plus 1px every second row: row 0 at 194, row 1 at 219, row 2
				// at 245, row 3 at 270.
				y(194 + j * 25 + j / 2 + "");
				text(addTextBuilder(id + "_text_Player_" + j, "85", "50", "", j));
				text(addTextBuilder(id + "_text_Class_" + j, "228", "75", "", j));
				text(addTextBuilder(id + "_text_Lvl_" + j, "338", "20", "", j));
				text(addTextBuilder(id + "_text_Power_" + j, "400", "50", "", j));
				text(addTextBuilder(id + "_text_Kill_" + j, "471", "50", "", j));
				text(addTextBuilder(id + "_text_Death_" + j, "526", "50", "", j));
				text(addTextBuilder(id + "_text_VP_" + j, "582", "50", "", j));
			}});
		}
	}

	public TextBuilder addTextBuilder(String name, String x, String width, String text, int j) {
		return new TextBuilder(name) {{
			x(x);
			y("0");
			width(width);
			font("Interface/Fonts/ChaosDialog.fnt");
			// Even rows are black and odd rows white, alternating against the frame.
			if (j % 2 == 0) color(Color.BLACK);
			else color(Color.WHITE);
			text(text);
			alignCenter();
			valignCenter();
			textHAlignCenter();
			textVAlignCenter();
		}};
	}

	@Override
	public void openAction() {
		super.openAction();
		// The timer is shown only in mode 1; other values leave its visibility unchanged.
		switch (GameManager.GAME_MODE) {
			case GameManager.GAME_PVE:
				screen.findElementByName(id + "_timer").setVisible(false);
				break;
			case GameManager.GAME_PVP:
				screen.findElementByName(id + "_timer").setVisible(true);
				break;
			case GameManager.GAME_DEF:
				screen.findElementByName(id + "_timer").setVisible(false);
		}
	}

	/**
	 * Update the text of this {@code ScoreTabFrame} to display the score of the players.
	 *
	 * @param lines  the score of the players
	 * @param powers power of players
	 */
	public void updateScoreTab(short[][] lines, int[] powers) {
		for (int i = 0; i < lineCount; i++) {
			clearScoreLine(i);
		}

		// lines and powers must have the same length, at most lineCount, or lookups fail.
		for (int i = 0; i < lines.length; i++) {
			updateScoreLine(i, lines[i], powers[i]);
		}
	}

	/**
	 * Update the displayed remaining time.
	 */
	public void updateScoreTabTimer(int seconds) {
		// Null until customBind runs; updates arriving earlier are dropped. For example, 125
		// seconds shows "2 min 5 sec".
		if (timerText != null)
			timerText.setText("Time Left : " + (seconds / 60) + " min " + (seconds % 60) + " sec");
	}

	public TextRenderer getText(int i, String part) {
		return screen.findElementByName(id + "_text_" + part + "_" + i).
			getRenderer(TextRenderer.class);
	}

	/**
	 * delete the text content of a score line in the score tab
	 *
	 * @param i index of the score line to be cleared
	 */
	public void clearScoreLine(int i) {
		getText(i, "Player").setText("");
		getText(i, "Class").setText("");
		getText(i, "Lvl").setText("");
		getText(i, "Power").setText("");
		getText(i, "Kill").setText("");
		getText(i, "Death").setText("");
		getText(i, "VP").setText("");
	}

	/**
	 * update the content of a given score line to a new value
	 *
	 * @param i     index of the score line to be updated
	 * @param stats character id, level, kills, deaths and victory points
	 * @param power power of the player
	 */
	public void updateScoreLine(int i, short[] stats, int power) {
		GameCharacter gameCharacter = Storage.
			getGameManager().getGameCharacter(stats[0]);
		// An unknown character id leaves the row blank, since it was already cleared.
		if (gameCharacter == null) return;
		getText(i, "Player").setText(gameCharacter.getName());
		getText(i, "Class").setText(gameCharacter.getTemplateEnum().name());
		// Shows the character's current level followed by stats[1] in parentheses.
		getText(i, "Lvl").setText(gameCharacter.getLvl() + " (" + stats[1] + ")");
		getText(i, "Power").setText(power + "");
		getText(i, "Kill").setText(stats[2] + "");
		getText(i, "Death").setText(stats[3] + "");
		getText(i, "VP").setText(stats[4] + "");
	}

	@Override
	public void customBind(Nifty nifty, Screen screen) {
		this.nifty = nifty;
		this.screen = screen;
		this.timerText = screen.findElementByName(id + "_timer").getRenderer(TextRenderer.class);
	}
}

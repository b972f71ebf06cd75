/*
 * Builds a hidden battle-report panel with Quit and Reload buttons, an assault count, victory
 * points, a medal title and a medal image, then fills these from an assault count. customBind must
 * run before any update method, because it looks up the renderers by id-suffixed element names and
 * they stay null until then. updateWith writes the count, picks a medal tier and computes victory
 * points, which getRewardedVictoryPoints later parses back from the displayed text. The chosen
 * Medal and a rewarded flag are kept for callers to read and set.
 */
package GUI;

import Item.Medal;

import Manager.GameManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.TextBuilder;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

public class NiftyBattleReport extends NiftyScoreTab {

	private TextRenderer assaultRenderer;
	private TextRenderer victoryRenderer;
	private TextRenderer medalRenderer;
	private ImageRenderer medalImageRenderer;
	private Medal rewardMedal;
	/**
	 * Serves both as the bronze threshold and as the divisor and offset in the victory-point
	 * formula.
	 */
	private int minimumRewardRush = 15;

	/**
	 * Only read and written through its accessors here; nothing in this class sets it.
	 */
	private boolean medalRewarded = false;

	public NiftyBattleReport() {
		super("BattleReportFrame", "/Interface/Gui/ForTheRealms/GUI-BattleReport_frame.png",4);

		panel(new NiftyButton("Quit", "logOut()", 1, "135", "560", "103", "34"));
		panel(new NiftyButton("Reload", "reloadDefenseMod()", 1, "430", "560", "103", "34"));
		
		text(new TextBuilder(id+"_assault") {{
			alignCenter();
			textHAlignCenter();
			width("66");
			font("Interface/Fonts/ChaosScore.fnt");
			x("180");
			y("382");
			text("0");
			color(NiftyModule.blueColor);
		}});
		text(new TextBuilder(id+"_victory") {{
			alignCenter();
			textHAlignCenter();
			font("Interface/Fonts/ChaosScore.fnt");
			x("180");
			y("470");
			width("66");
			text("0");
			color(NiftyModule.blueColor);
		}});
		text(new TextBuilder(id+"_medal") {{
			alignCenter();
			textHAlignCenter();
			font("Interface/Fonts/ChaosTitle15.fnt");
			x("449");
			y("387");
			width("66");
			text("Nothing");
			color(NiftyModule.blueColor);
		}});
		image(new ImageBuilder(id+"_image") {{
			childLayoutCenter();
			x("363");
			y("362");
			filename("/Interface/Hud/ICO-MissingIco.png");
		}});
		visible(false);
	}
	
	/**
	 * Tiers are above 30 gold (50), above 22 silver (30), at least 15 bronze (15), otherwise none;
	 * for example, 23 gives Silver. The current label is compared first, so the image and
	 * rewardMedal are only replaced when the tier changes.
	 */
	public void updateMedal(int assaultCount) {
		String originalText = medalRenderer.getOriginalText();
		if (assaultCount > 30) {
			if (!originalText.equalsIgnoreCase("Gold")) {
				rewardMedal = new Medal(50.0F);
				medalImageRenderer.setImage(NiftyModule.nifty.createImage("/Interface/Gui/ForTheRealms/GoldStar.png", false));
				updateMedalRenderer("Gold");
			}
		} else if (assaultCount > 22) {
			if (!originalText.equalsIgnoreCase("Silver")) {
				medalImageRenderer.setImage(NiftyModule.nifty.createImage("/Interface/Gui/ForTheRealms/SilverStar.png", false));
				updateMedalRenderer("Silver");
				rewardMedal = new Medal(30.0F);
			}
		} else if (assaultCount >= minimumRewardRush) {
			if (!originalText.equalsIgnoreCase("Bronze")) {
				medalImageRenderer.setImage(NiftyModule.nifty.createImage("/Interface/Gui/ForTheRealms/BronzeStar.png", false));
				updateMedalRenderer("Bronze");
				rewardMedal = new Medal(15.0F);
			}
		} else {
			if (!originalText.equalsIgnoreCase("Nothing")) {
				medalImageRenderer.setImage(NiftyModule.nifty.createImage("/Interface/Hud/ICO-MissingIco.png",false));
				updateMedalRenderer("Nothing");
				rewardMedal = null;
			}
		}
	}

	public void updateAssaultRenderer(int assaultCount) {
		assaultRenderer.setText(""+assaultCount);
	}

	public void updateMedalRenderer(String text) {
		medalRenderer.setText(text);
	}
	
	public void updateVictoryRenderer(int victoryPoints) {
		victoryRenderer.setText(""+victoryPoints);
	}

	@Override
	public void openAction() {
		// Hides the timer element that has this panel's id prefix.
		screen.findElementByName(id+"_timer").setVisible(false);
		runSoundFromController("window_default_open");
	}
	
	@Override
	public void customBind(Nifty nifty, Screen screen) {
		this.nifty = nifty;
		this.screen = screen;
		assaultRenderer = screen.findElementByName(id+"_assault").getRenderer(TextRenderer.class);
		victoryRenderer = screen.findElementByName(id+"_victory").getRenderer(TextRenderer.class);
		medalRenderer = screen.findElementByName(id+"_medal").getRenderer(TextRenderer.class);
		medalImageRenderer = screen.findElementByName(id+"_image").getRenderer(ImageRenderer.class);
		
	}

	public void updateWith(int assaultCount) {
		updateAssaultRenderer(assaultCount);
		updateMedal(assaultCount);
		// Points are 500 per full 15 assaults plus 50 per assault beyond 15, scaled by difficulty
		// minus one. For example, 32 assaults at difficulty 3 gives 2*500 + 17*50*2 = 2700; at
		// difficulty 1 the second term is 0, and below 15 the total is 0.
		updateVictoryRenderer((assaultCount/minimumRewardRush)*500 + Math.max(0, assaultCount-minimumRewardRush)*50*(GameManager.GAME_DIFFICULTY-1));
	}

	public int getRewardedVictoryPoints() {
		// Reads back the displayed text, so it depends on that text being numeric, either the
		// builder's initial "0" or a value set by updateVictoryRenderer.
		return Integer.parseInt(victoryRenderer.getOriginalText());
	}

	public Medal getRewardMedal() {
		return rewardMedal;
	}

	public void setRewardMedal(Medal rewardMedal) {
		this.rewardMedal = rewardMedal;
	}

	/**
	 * Shows zero assaults and zero points and moves the medal to the Nothing tier.
	 */
	public void resetReward() {
		updateWith(0);
	}

	public boolean isMedalRewarded() {
		return medalRewarded;
	}

	public void setMedalRewarded(boolean medalRewarded) {
		this.medalRewarded = medalRewarded;
	}
}

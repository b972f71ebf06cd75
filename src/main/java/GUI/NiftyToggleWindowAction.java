/*
 * Each run flips the bound window between shown and enabled, and hidden and disabled.
 */
package GUI;

public class NiftyToggleWindowAction extends NiftyAction {

	@Override
	public void run() {
		if (window.isVisible()) {
			window.setVisible(false);
                        window.disable();
                        
		} else {
			window.setVisible(true);
                        window.enable();
		}
	}

}

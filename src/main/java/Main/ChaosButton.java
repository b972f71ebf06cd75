/*
 * Image button for the launcher. It places itself at (x, y) past the container insets and shows
 * optional normal, pressed and rollover images read from streams. It hides the default fill, focus
 * ring and border, so only the icons and white centered text are drawn.
 */
package Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

class ChaosButton extends JButton {
    public ChaosButton(String assets, String string, int x, int y, Insets insets, InputStream is, InputStream is2, InputStream is3, int xhb, int yhb, ActionListener actionListener) throws IOException {
        super(string);

        // Measured before any icon is set, so it reflects only the text; the bounds width is that
        // width plus xhb.
        Dimension size = getPreferredSize();
        setBounds(
                insets.left + x,
                insets.top + y,
                size.width + xhb,
                size.height + yhb
        );

        BufferedImage img;

        // A null stream skips that icon; the close button in the launcher passes no pressed image
        // this way.
        if(is != null) {
            img = ImageIO.read(is);
            setIcon(new ImageIcon(img));
        }

        if(is2 != null) {
            img = ImageIO.read(is2);
            setPressedIcon(new ImageIcon(img));
        }

        if(is3 != null) {
            img = ImageIO.read(is3);
            setRolloverIcon(new ImageIcon(img));
        }

        addActionListener(actionListener);

        // Set after the bounds, so it does not change the size already placed; with a null layout
        // the bounds are what is shown.
        setPreferredSize(new Dimension(xhb, yhb));
        setFocusPainted(false);
        setContentAreaFilled(false);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setForeground(Color.WHITE);
        setBackground(Color.BLACK);
        setBorder(BorderFactory.createEmptyBorder());
    }
}

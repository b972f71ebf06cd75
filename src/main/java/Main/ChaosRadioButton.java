/*
 * Image radio button with the same placement and styling as the launcher's button. It reads
 * optional unselected and selected images from streams, so a ButtonGroup's choice shows only
 * through the icons.
 */
package Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

class ChaosRadioButton extends JRadioButton {
    public ChaosRadioButton(String assets, String string, int x, int y, Insets insets, InputStream is, InputStream is2, int xhb, int yhb, ItemListener itemListener) throws IOException {
        super(string);

        // Taken from the text before icons are set; xhb and yhb are added to give the bounds.
        Dimension size = getPreferredSize();
        setBounds(
                insets.left + x,
                insets.top + y,
                size.width + xhb,
                size.height + yhb
        );

        BufferedImage img;

        if(is != null) {
            img = ImageIO.read(is);
            setIcon(new ImageIcon(img));
        }

        // With a null stream the selected state keeps the normal icon.
        if(is2 != null) {
            img = ImageIO.read(is2);
            setSelectedIcon(new ImageIcon(img));
        }

        // Attached before the owner calls setSelected, so that initial selection runs the
        // listener.
        addItemListener(itemListener);

        setPreferredSize(new Dimension(xhb, yhb));
        setFocusPainted(false);
        setContentAreaFilled(false);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setForeground(Color.WHITE);
        setBackground(Color.BLACK);
        setBorder(BorderFactory.createEmptyBorder());
    }
}

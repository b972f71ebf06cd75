/*
 * Undecorated, draggable launcher window built on a background image, with custom controls placed
 * at absolute positions. Two radio groups write the difficulty and game mode into static
 * GameManager fields, and a permadeath checkbox is read when RUN is pressed. RUN locks every
 * control and the frame, then starts ServerMain.server with its context. Other code reports
 * progress through updateProgressBar.
 */
package Main;

import Manager.GameManager;

import Server.ServerMain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ChaosJavaLauncher extends JFrame {

    /**
     * Public so progress can be set directly; its range is set to 0 to 100 in the constructor.
     */
    public JProgressBar bar = new JProgressBar();

    /**
     * Read at field initialisation and used as the origin offset for every absolute position
     * below.
     */
    private Insets insets = getContentPane().getInsets();
    private Dimension insetsSizeHelper;

    private DragListener drag = new DragListener();
    private FileInputStream is;
    private BufferedImage img;
    /**
     * Folder for all images: user.dir/Ressources/ServerGUI/. A missing file raises
     * FileNotFoundException out of the constructor.
     */
    private String assets = System.getProperty("user.dir") + File.separator + "Ressources" + File.separator + "ServerGUI" + File.separator;


    public ChaosJavaLauncher(String title) throws HeadlessException, IOException
    {
        super(title);
        // The same listener is registered for both mouse and mouse-motion events on the frame.
        this.addMouseListener(drag);
        this.addMouseMotionListener(drag);
        this.setResizable(false);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setSize(359, 508);

        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int screenWidth = (int)(dimension.getWidth());
        int screenHeight = (int)(dimension.getHeight());

        // Centers the 359x508 frame: 179 and 254 are half its size, rounded down. On a 1920x1080
        // screen this gives (781, 286).
        this.setLocation(screenWidth/2 - 179, screenHeight/2 - 254);
        // With no layout manager, every component must get explicit bounds through setBounds.
        this.setLayout(null);

        File file = new File(assets + "GUI-permadeath_icon_small_on.png");
        is = new FileInputStream(file);
        img = ImageIO.read(is);

        this.setIconImage(img);

        File file1 = new File(assets + "GUI-ServerSettings.png");
        is = new FileInputStream(file1);
        img = ImageIO.read(is);

        JLabel label = new JLabel(new ImageIcon(img));
        // The label's preferred size is the background image's size, so it covers the content area
        // from the insets origin.
        this.insetsSizeHelper = label.getPreferredSize();

        label.setBounds(this.insets.left, this.insets.top, this.insetsSizeHelper.width, this.insetsSizeHelper.height);

        ChaosButton button = new ChaosButton(assets, "", 310, 15, insets,
            new FileInputStream(new File(assets +"GUI-button_close_off.png")), null,
            new FileInputStream(new File(assets +"GUI-button_close_on.png")),
            26, 26, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        this.getContentPane().add(button);

        // Each group allows one selection: bg for difficulty, bg2 for game mode.
        ButtonGroup bg = new ButtonGroup();
        ButtonGroup bg2 = new ButtonGroup();

        // Permadeath (hardcore) toggle
        ChaosCheckBox cb_pdm = new ChaosCheckBox(assets, "", 242, 330, insets,
                new FileInputStream(new File(assets +"GUI-permadeath_icon_small_off.png")),
                new FileInputStream(new File(assets +"GUI-permadeath_icon_small_on.png")),
                44, 44, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {

            }
        });
        this.getContentPane().add(cb_pdm);

        // Difficulty selection
        ChaosRadioButton rb_diffNormal = new ChaosRadioButton(assets, "", 30, 302, insets,
                new FileInputStream(new File(assets +"GUI-checkbox_off.png")),
                new FileInputStream(new File(assets +"GUI-checkbox_on1.png")),
                38, 38, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                GameManager.GAME_DIFFICULTY = GameManager.GAME_NORMAL;
            }
        });
        // The listener is already attached, so this call sets GAME_DIFFICULTY to normal during
        // construction.
        rb_diffNormal.setSelected(true);
        ChaosRadioButton rb_diffHard = new ChaosRadioButton(assets, "", 30, 342, insets,
                new FileInputStream(new File(assets +"GUI-checkbox_off.png")),
                new FileInputStream(new File(assets +"GUI-checkbox_on1.png")),
                38, 38, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                GameManager.GAME_DIFFICULTY = GameManager.GAME_HARD;
            }
        });
        ChaosRadioButton rb_diffNightmare = new ChaosRadioButton(assets, "", 30, 380, insets,
                new FileInputStream(new File(assets +"GUI-checkbox_off.png")),
                new FileInputStream(new File(assets +"GUI-checkbox_on1.png")),
                38, 38, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                GameManager.GAME_DIFFICULTY = GameManager.GAME_HELL;
            }
        });
        bg.add(rb_diffNormal); bg.add(rb_diffHard); bg.add(rb_diffNightmare);

        this.getContentPane().add(rb_diffNormal);
        this.getContentPane().add(rb_diffHard);
        this.getContentPane().add(rb_diffNightmare);

        // Game mode selection
        ChaosRadioButton rb_pve = new ChaosRadioButton(assets, "", 30, 148, insets,
                new FileInputStream(new File(assets +"GUI-checkbox_off.png")),
                new FileInputStream(new File(assets +"GUI-checkbox_on1.png")),
                38, 38, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // Acting only on SELECTED keeps the deselection event of the previously chosen
                // mode from overwriting GAME_MODE.
                if(itemEvent.getStateChange() == ItemEvent.SELECTED)
                GameManager.GAME_MODE = GameManager.GAME_PVE;
            }
        });
        // Fires the listener above, so GAME_MODE starts as PvE.
        rb_pve.setSelected(true);
        ChaosRadioButton rb_def = new ChaosRadioButton(assets, "", 30, 184, insets,
                new FileInputStream(new File(assets +"GUI-checkbox_off.png")),
                new FileInputStream(new File(assets +"GUI-checkbox_on1.png")),
                38, 38, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if(itemEvent.getStateChange() == ItemEvent.SELECTED)
                GameManager.GAME_MODE = GameManager.GAME_DEF;
            }
        });
        ChaosRadioButton rb_pvp = new ChaosRadioButton(assets, "", 30, 222, insets,
                new FileInputStream(new File(assets +"GUI-checkbox_off.png")),
                new FileInputStream(new File(assets +"GUI-checkbox_on1.png")),
                38, 38, new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                if(itemEvent.getStateChange() == ItemEvent.SELECTED)
                GameManager.GAME_MODE = GameManager.GAME_PVP;
            }
        });
        bg2.add(rb_pve); bg2.add(rb_def); bg2.add(rb_pvp);

        this.getContentPane().add(rb_pve);
        this.getContentPane().add(rb_def);
        this.getContentPane().add(rb_pvp);

        // Locks the settings and starts the server
        ChaosButton button7 = new ChaosButton(assets, "RUN", 185, 437, insets,
                new FileInputStream(new File(assets +"GUI-button_small_off.png")),
                new FileInputStream(new File(assets +"GUI-button_small_push.png")),
                new FileInputStream(new File(assets +"GUI-button_small_on.png")),
                103, 34, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checkbox listener does nothing, so permadeath is read only here.
                GameManager.GAME_HARDCORE = cb_pdm.isSelected();
                rb_diffNormal.setEnabled(false);
                rb_diffHard.setEnabled(false);
                rb_diffNightmare.setEnabled(false);
                cb_pdm.setEnabled(false);
                // Disabling the frame also blocks further clicks, including a second RUN.
                ChaosJavaLauncher.this.setEnabled(false);
                rb_pvp.setEnabled(false);
                rb_pve.setEnabled(false);
                rb_def.setEnabled(false);

                ServerMain.server.start(ServerMain.serverContext);
            }
        });
        this.getContentPane().add(button7);

        this.bar.setMinimum(0);
        this.bar.setMaximum(100);
        this.bar.setOrientation(SwingConstants.HORIZONTAL);
        this.bar.setBackground(Color.BLACK);
        this.bar.setBorderPainted(false);
        this.bar.setForeground(Color.CYAN);
        this.bar.setPreferredSize(new Dimension(142, 9));

        Dimension size = bar.getPreferredSize();
        // Places the 142x9 bar at (42, 465) past the insets.
        bar.setBounds(
                this.insets.left + 42,
                this.insets.top + 465,
                size.width, size.height);

        this.getContentPane().add(bar);

        // Added last, so it gets the highest index and is painted beneath the controls added
        // before it.
        this.getContentPane().add(label);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();

        if(gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            // Must come before the frame is shown; the fully transparent background lets
            // transparent parts of the image show through.
            this.setUndecorated(true);
            this.setBackground(new Color(0, 0, 0, 0));
        } else System.err.println("Translucency is not supported");

        // Showing the frame is handed to the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ChaosJavaLauncher.this.setVisible(true);
            }
        });
    }

    public void updateProgressBar(int value)
    {
        // Values outside 0 to 100 are clamped by the bar's range model.
        this.bar.setValue(value);
    }
}

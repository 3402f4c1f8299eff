package server;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * <br>ServerGUI.java<br><br>
 * ServerGUI est une fenêtre d'administration de la base de donnée bio_db<br>
 * Elle est le point de départ du serveur bioECS<br>
 * Cette fenêtre gère l'installation, la mise à jour et la suppression des données<br>
 * des espèces disponibles. Elle gère aussi la remise à zéro de la base bio_db<br>
 * <br>
 * @version bioECS 1.0
 * @see javax.swing.JFrame
 */
public class ServerGUI extends JFrame {

    // variable de l'application
    private ServerFrameCloser closeFrame;
    private ServerParameters sp;
    private ServerThreadInstall sti;
    private ServerRequestManager rm;
    /**
     * A non-null stcNCBI or stcTIGR means a check was started and its ListenerUpdate run has not
     * cleared it yet. All listeners read these fields and sti to decide whether work is running.
     */
    private ServerThreadNCBIcheck stcNCBI;
    private ServerThreadTIGRcheck stcTIGR;

    // panels de l'application
    private JPanel panelCenter;
    /**
     * Listeners never update this panel in place. They remove it from panelCenter, build a new one
     * with a new table and new buttons, and add it back, so table, update and install always refer
     * to the latest build.
     */
    private BioPanel panelAvailable;

    // composants du panel available
    private ServerTableSpecie table;
    private JButton update;
    private JButton install;

    private JPanel panelSouth;
    private ServerStatusBar statusBar;

    /**
     * Shared by ListenerInstall and ListenerResetSpecieData and overwritten at each use, so it
     * only holds the selection of the last such click.
     */
    private int[] selectedRows;

    /**
     * Constructeur de la fenêtre serveur
     */
    public ServerGUI(String login, String pw, String ip, String port, ServerParameters sp) {

        // sp must be assigned before connectToServer, because loadUpdatedAvailableInfo writes
        // sp.AVAILABLE_SPECIES.
        this.sp = sp;

        // connexion à la base de donnée
        connectToServer(login, pw, ip, port, sp);

        // création de la fenêtre s'adaptant à la résolution de l'écran
        setTitle("..::  bioECS  ::  Server v1.0  ::..");
        // With DO_NOTHING_ON_CLOSE, the window's close button does nothing by itself. Quitting
        // goes only through ServerFrameCloser, which asks for confirmation and then exits the JVM.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The size must be set before createCenterPanel, since getPreferredTableSize reads
        // getSize() to size the table.
        setSize(getPreferredSize());
        setIconImage(Toolkit.getDefaultToolkit().getImage("./ico/bioecs.png"));

        // création du frameCloser de la fenetre
        loadServerFrameCloser();

        // création du ComponentListener
        loadAutoResizer();

        // ajout des menus
        createMenuBar();

        // ajout des panels
        createCenterPanel();
        createSouthPanel();

        // ajout des panels á la frame

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        cp.add(panelCenter, BorderLayout.CENTER);
        cp.add(panelSouth, BorderLayout.SOUTH);

    }

    /**
     * renvoie les dimensions préférée de cette fenêtre. Une fenêtre plus grande ou plus<br>
     * petite est possible (grace au bouton maximised), mais les dimensions retournées<br>
     * sont celles que l'on cherche pour une fenêtre standard<br>
     * les dimensions de la fenêtre s'adaptent en fonction de la résolution de l'écran<br>
     * <br>
     * @return les dimensions Standard de la fenêtre
     */
    public Dimension getPreferredSize() {

        // calcul de la résolution de l'écran
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Each side is divided by 4 before multiplying by 3. A 1280 x 1024 screen gives 960 x 768.
        // A 1366 wide screen gives (1366 / 4) * 3 = 341 * 3 = 1023.
        int screenWidth = screenSize.width;
        int screenHeight = screenSize.height;

        // la largeur de la fenêtre sera 25% plus petite que la largeur de l'écran
        // la hauteur de la fenêtre sera 25% plus petite que la hauteur de l'écran
        return new Dimension((screenWidth / 4) * 3, (screenHeight / 4) * 3);
    }

    /**
     * The table gets the current frame size minus fixed margins for borders, buttons, menu and
     * status bar. A 960 x 768 frame gives a 900 x 518 table. At the 500 pixel minimum height the
     * table is 250 high.
     */
    private Dimension getPreferredTableSize() {
        int screenWidth = getSize().width;
        int screenHeight = getSize().height;
        return new Dimension(screenWidth - 60, screenHeight - 250);
    }

    /**
     * réécriture de la fonction setVisible de la fenêtre, afin<br>
     * de faire apparaitre la fenêtre en plein centre de l'écran<br>
     * <br>
     * @param b : true si on veut afficher la fenêtre, false sinon<br>
     */
    public void setVisible(boolean b) {
        // si on veut afficher la fenêtre
        if (b == true) {
            // recupération de la résolution de l'écran
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int screenWidth = screenSize.width;
            int screenHeight = screenSize.height;

            // récupération de la taille de la fenêtre
            int frameWidth = getSize().width;
            int frameHeight = getSize().height;

            // 1/2 de la resolution - 1/2 de la taille de la fenêtre
            int posX = (screenWidth - frameWidth) / 2;
            // A 1280 x 1024 screen with a 960 x 768 frame gives a position of 160, 128. A frame
            // larger than the screen gets a negative offset. Hiding (b false) skips this and keeps
            // the current location.
            int posY = (screenHeight - frameHeight) / 2;

            // placement de la fenêtre
            setLocation(posX, posY);
        }

        // affichage de la fenêtre
        super.setVisible(b);
    }

    /**
     * Connexion á la BDR (Base de donnée Relationnelle) : bio_db<br>
     * et Mise á jour des informations sur les espèces disponibles<br>
     * <br>
     * @param login : login de l'utilisateur de la base de donnée<br>
     * @param pw : mot de passe de l'utilisateur de la base de donnée<br>
     * @param ip : adresse ip de la machine contenant la base de donnée<br>
     * @param port : port d'ouverture du serveur de la base de donnée<br>
     * @param sp : ServerParameters definissant les options passées en parametres<br>
     */
    private void connectToServer(String login, String pw, String ip, String port, ServerParameters sp) {

        // rm is created before any panel, because ServerTableSpecie and every listener use it.
        rm = new ServerRequestManager(login, pw, ip, port, sp);

        // recuperation des informations sur les espèces disponibles
        loadUpdatedAvailableInfo();
    }

    /**
     * Mise á jour des informations sur les espèces disponibles<br>
     */
    private void loadUpdatedAvailableInfo() {
        // recupaeration des info sur les species disponibles
        sp.AVAILABLE_SPECIES = rm.getResultsIn2DTable(rm.get_AVAILABLE_SPECIES());
    }

    /**
     * Attache un ServerFrameCloser á la fenêtre<br>
     * un ServerFrameCloser bloque la fenêtre jusqu'á ce<br>
     * que la confirmation du de la sortie<br>
     * <br>
     */
    private void loadServerFrameCloser() {

        // instanciation du FrameCloser
        closeFrame = new ServerFrameCloser();
        addWindowListener(closeFrame);
    }

    /**
     * Crée le ComponentListener associé a la fenêtre,<br>
     * Chaque fois que la taille de la fenêtre change, le ComponentListener<br>
     * s'occupe de controler la taille demandée.<br>
     * Il va aussi ajuster la taille de la table, chaque fois que la taille de<br>
     * la fenêtre changera de maniere á garder une aspect optimum<br>
     * Toutes les références á la taille de la fentre doivent etre assignées a<br>
     * getSize() et pas a getPreferedSize()<br>
     */
    private void loadAutoResizer() {
        // ajout du ComponentListener a la fenêtre
        addComponentListener(new ComponentAdapter() {

            // quand la fenêtre est redimentionnée
            public void componentResized(ComponentEvent evt) {

                // affichage borné de la frame
                // la largeur ne sera jamais plus petite que la largeur de la StatusBar + 20 pixels
                // la hauteur ne sera jamais plus petite que 500 pixels
                // aucune borne supérieure (maximizer)

                // les bornes inférieures

                int minX = statusBar.getSize().width + 20;
                // The minimum width follows the status bar's current width plus 20 pixels, so a
                // wider status text raises the minimum. There is no upper bound, so maximizing
                // still works.
                int minY = 500;

                // la taille que l'on va redonner a la fenêtre
                int frameWidth = getSize().width;
                int frameHeight = getSize().height;

                // controle si la largeur et/ou la hauteur de la fenêtre passe sous les bornes inférieures
                // si c'est le cas on remet la largeur/hauteur a la valeur limite
                // si ce n'est pas le cas, on ne fait rien
                if (frameWidth < minX)
                    frameWidth = minX;
                if (frameHeight < minY)
                    frameHeight = minY;

                // applique les nouvelles tailles a la fenêtre
                setSize(frameWidth, frameHeight);

                // applique les nouvelles tailles a la table
                table.setPanelSize(getPreferredTableSize());

                // update l'affichage
                repaint();
                // validate recomputes the layout after the table size changed, and repaint shows
                // the result.
                validate();

            }
        });
    }

    /**
     * Creation du panelCenter de base qui contient<br>
     * le panelAvailable<br>
     * <br>
     */
    private void createCenterPanel() {

        // creation du panelAvailable
        createAvailablePanel();

        // creation du panel central
        panelCenter = new JPanel();
        panelCenter.add(panelAvailable, BorderLayout.SOUTH);

    }

    /**
     * Creation du panelSouth de base qui contient<br>
     * la statusBar, contient l'information sur l'état de la fenêtre<br>
     * <br>
     */
    private void createSouthPanel() {

        // creation du panelSouth
        createStatusBar();
        panelSouth = new JPanel();
        panelSouth.add(statusBar, BorderLayout.SOUTH);
    }

    /**
     * Creation du panelAvailable qui contient<br>
     * le tableau des espèces disponibles<br>
     * <br>
     */
    private void createAvailablePanel() {

        // creation du panelAvailable
        panelAvailable = new BioPanel(" Database Administrator status running...");

        // creation des composants du panelAvailable
        table = new ServerTableSpecie(" Available species in bioECS ", sp.getSpecieDataSet(), sp, rm);
        // Reads getSize(), so the frame size must already be set when this panel is built or
        // rebuilt.
        table.setPanelSize(getPreferredTableSize());

        update = new JButton("Check for data updates", new ImageIcon("./ico/ico-search.png"));

        // The buttons use the same listener classes as the menu items, so a button and its menu
        // entry behave identically.
        update.addActionListener(new ListenerUpdate());

        install = new JButton("Install selected species", new ImageIcon("./ico/ico-install.png"));

        install.addActionListener(new ListenerInstall());

        // ajout des composants au panelAvailable
        panelAvailable.setLayout(new GridBagLayout());

        // The table spans the three columns of row 0. The update button is anchored EAST in column
        // 0 and install WEST in column 1, so the two sit next to each other under the table.
        panelAvailable.addComponent(panelAvailable, table, 0, 0, 3, 1);

        panelAvailable.addComponent(panelAvailable, update, 0, 1, 1, 1, GridBagConstraints.EAST);
        panelAvailable.addComponent(panelAvailable, install, 1, 1, 1, 1, GridBagConstraints.WEST);
    }

    /**
     * Creation de la StatusBar qui contient<br>
     * l'information sur l'état de la fenêtre ainsi<br>
     * que divers informations sur le système serveur<br>
     * <br>
     */
    private void createStatusBar() {

        // creation de la statusBar
        statusBar = new ServerStatusBar();
        statusBar.setTemporaryInfo(" Welcome in bioECS !", 3000);

    }

    /**
     * Creation des menus de la fenêtre<br>
     * <br>
     */
    private void createMenuBar() {

        JMenuBar menuBar;
        JMenu file, options, actions, management, more;
        // The locals install and update hide the button fields of the same names inside this
        // method. The fields keep the buttons.
        JMenuItem option, about, quit, install, update, suppress, stop, reset;

        // construction du menuBar principal
        menuBar = new JMenuBar();

        // construction du premier des menuBar de la fenêtre
        // Ce menu sera le menuFile de la fenêtre
        file = new JMenu("  File  ");
        file.setMnemonic('F');

        // construction du sous-menu qui permet de quiter l'application
        // modification des paramètres du sous-menu
        quit = new JMenuItem("Quit", new ImageIcon("./ico/ico-exit.png"));
        quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        quit.addActionListener(new ListenerButtonExit());

        // ajout du sous-menu au menuFile
        file.add(quit);

        // construction du second des menuBar de la fenêtre
        // Ce menu sera le menuActions de la fenêtre
        actions = new JMenu("  Install Management  ");
        actions.setMnemonic('A');

        // construction du sous-menu qui permet d'update platform
        // modification des paramètres du sous-menu
        update = new JMenuItem("Check for data updates", new ImageIcon("./ico/ico-search.png"));
        update.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        // Each menu item gets its own listener instance. Every click starts a new thread running
        // the same run(), so one action can run on several threads at once, and all of them share
        // the outer fields.
        update.addActionListener(new ListenerUpdate());

        // ajout du sous-menu au menuActions
        actions.add(update);      

        actions.addSeparator();

        // construction du sous-menu qui permet de installer les donnees d'une espèce
        // modification des paramètres du sous-menu
        install = new JMenuItem("Install selected species", new ImageIcon("./ico/ico-install.png"));
        install.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));

        install.addActionListener(new ListenerInstall());

        // ajout du sous-menu au menuActions
        actions.add(install);

        // construction du sous-menu qui permet de stopper l'installation en cours
        // modification des paramètres du sous-menu
        stop = new JMenuItem("Stop current installation", new ImageIcon("./ico/ico-install-stop.png"));
        stop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));

        stop.addActionListener(new ListenerStopInstall());

        // ajout du sous-menu au menuActions
        actions.add(stop);

        // construction du troiseme des menuBar de la fenêtre
        // Ce menu sera le menuManagement de la fenêtre
        management = new JMenu("  bio_db Management  ");
        management.setMnemonic('M');

        // construction du sous-menu qui permet de supprimer les donnees des espèces selectionnees
        // modification des paramètres du sous-menu
        suppress = new JMenuItem("Reset selected species data", new ImageIcon("./ico/ico-del.png"));
        suppress.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
        suppress.addActionListener(new ListenerResetSpecieData());

        // ajout du sous-menu au menuManagement
        management.add(suppress);

        management.addSeparator();

        // construction du sous-menu qui permet de reset la base de données
        // modification des paramètres du sous-menu
        reset = new JMenuItem("Reset database", new ImageIcon("./ico/ico-resetdb.png"));
        reset.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        reset.addActionListener(new ListenerResetDataBase());

        // ajout du sous-menu au menuManagement
        management.add(reset);

        // construction du quatrieme des menuBar de la fenêtre
        // Ce menu sera le menuOptions de la fenêtre
        options = new JMenu("  Options  ");

        // construction du sous-menu qui permet d'afficher les parametres du logiciel
        option = new JMenuItem("General options", new ImageIcon("./ico/ico-options.png"));
        option.addActionListener(new ListenerButtonOption());

        // ajout du sous-menu au menuOptions
        options.add(option);

        // construction du cinquieme des menuBar de la fenêtre
        // Ce menu sera le menuHelp de la fenêtre
        more = new JMenu("  ?  ");

        // construction du sous-menu qui permet d'afficher une petit fenêtre
        // d'explication sur le programme
        about = new JMenuItem("About", new ImageIcon("./ico/ico-about.png"));
        about.addActionListener(new ListenerButtonAbout());

        // ajout du sous-menu au menuHelp
        more.add(about);

        // ajout des menus
        menuBar.add(file);
        menuBar.add(actions);
        menuBar.add(management);
        menuBar.add(options);
        menuBar.add(more);

        // ajout du menuBar a la fenêtre
        this.setJMenuBar(menuBar);
    }

    /**
     * Confirme l'annulation de l'installation en cours<br>
     * <br>
     * @param frame : la fenêtre sur qui doit apparaitre le JOptionPane<br>
     * <br>
     * @return : true si l'entrée est confirmée, false sinon<br>
     */
    private boolean confirmCancelInstall(JFrame frame) {

        int answer;

        String option1 = "Yes";
        String option2 = "No";
        Object[] options = { option1, option2 };

        // construit un JOptionPane qui demande la confirmation de l'utilisateur
        answer = JOptionPane.showOptionDialog(frame, // le frame parent
                "Do you want to abort the current installation ?", // le message
                "Abort current installation ?", // titre de la fenêtre
                JOptionPane.YES_NO_OPTION, // type d'option de sortie
                JOptionPane.QUESTION_MESSAGE, // type d'icone
                new ImageIcon("./ico/bioecs.png"), // l'image personalisée
                options, // nom des bouttons d'options
                option1); // option par défaut

        // si l'utilisateur a choisi yes
        // on retourne true
        if (answer == 0) {
            // The abort message is set here, before the caller actually stops the install thread.
            statusBar.setTemporaryInfo(" Installation aborted !", 3000);
            return true;
        }

        // dans tous les autres cas on retourne false
        return false;
    }

    /**
     * Confirme une action de l'utilisateur<br>
     * <br>
     * @param frame : la fenêtre sur qui doit apparaitre le JOptionPane<br>
     * @param msg : le message de la fenêtre de dialogue<br>
     * <br>
     * @return : true si l'entrée est confirmée, false sinon<br>
     */
    private boolean confirmAction(JFrame frame, String msg) {

        int answer;

        String option1 = "OK";
        String option2 = "Cancel";
        Object[] options = { option1, option2 };

        // construit un JOptionPane qui demande la confirmation de l'utilisateur
        answer = JOptionPane.showOptionDialog(frame, // le frame parent
                msg, // le message
                "Are you sure ?", // titre de la fenêtre
                JOptionPane.YES_NO_OPTION, // type d'option de sortie
                JOptionPane.QUESTION_MESSAGE, // type d'icone
                new ImageIcon("./ico/bioecs.png"), // l'image personalisée
                options, // nom des bouttons d'options
                option1); // option par défaut

        // si l'utilisateur a choisi OK
        // on retourne true
        if (answer == 0) {
            return true;
        }

        // dans tous les autres cas on retourne false
        return false;
    }

    /**
     * Affiche un message d'exception lors de l'execution du programme<br>
     * si PRINT_DEBUG_INFO est activé<br>
     * <br>
     * @param ex : l'erreur lancée par le programme<br>
     */
    public void PrintException(Exception ex) {
        // With PRINT_DEBUG_INFO off, exceptions passed here leave no trace at all.
        if (sp.PRINT_DEBUG_INFO) {
            System.out.println("** SERVER GUI Exception :");
            System.out.println("*  Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * <br>ListenerUpdate.java<br><br>
     * Action executée lorsque l'on veut verifier les nouveautes disponibles<br>
     * Les verifications NCBI et TIGR sont lancées afin de voir si il y a des<br>
     * nouvelles releases disponibles, puis les espèces disponibles sont mises<br>
     * à jour<br>
     * Dans le cas ou des données étaient en cours d'installation, il ya une<br>
     * possibilité d'annuler le telechargement et l'installation. Cela est géré<br>
     * par un JOptionPane<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerUpdate implements ActionListener, Runnable {

        /**
         * Running the work on a separate thread keeps join and sleep calls from blocking the event
         * dispatch thread that delivered the click.
         */
        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override        
        public void run() {

            // Any exception in this run ends in the catch, which forgets both check threads so a
            // new check can be started.
            try {

                // si le telechargement et l'installation sont en cours
                // on propose a l'utilisateur de les interrompre

                if (sti != null && sti.isAlive()) {

                    // une installation est en cours, voulez vous l'arreter ?

                    if (!confirmCancelInstall(ServerGUI.this)) { return; }

                    // Arret du telechargement de la donnée
                    sti.stop();

                    // attente pendant 2 secondes
                    try { Thread.sleep(2000); } catch (Exception e) {}

                    // update server state
                    loadUpdatedAvailableInfo();

                    // deprotect manipulated database
                    rm.refreshDataBase();

                }

                // cas ou un thread de checking est déjá en cours
                // (un seul listener a la fois verifie et lance les threads de checking)
                synchronized (ListenerUpdate.class) {
                    // Holding the lock on ListenerUpdate.class makes the test of stcNCBI/stcTIGR
                    // and the start of both check threads one step, so two update clicks never
                    // start two pairs of checks. The fields count as "checking" from the moment
                    // they are set until this run nulls them at the end or in the catch, so a
                    // click that comes after the threads have ended but before this run has
                    // rebuilt the panel is still turned away.
                    if (stcNCBI != null || stcTIGR != null) {                    
                        statusBar.setTemporaryInfo(" Warning : Already checking for new updates !", 3000);
                        // This sleep runs while the lock is held, so other update clicks wait here
                        // for up to 2500 ms. Since 2500 is less than the 3000 ms of the warning,
                        // the waiting message replaces the warning before its timer can reset the
                        // bar to " Ready ! ".
                        try { Thread.sleep(2500); } catch (Exception e) {}
                        if((stcNCBI != null && stcNCBI.isAlive())
                               || (stcTIGR != null && stcTIGR.isAlive())) {
                            // 1000000 ms is about 16.7 minutes, long enough that the message
                            // normally stays until the check ends and another message replaces it.
                            statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);
                        }
                        return;
                    }

                    statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);

                    // Both check threads are started before either is joined, so the NCBI and TIGR
                    // checks run at the same time. The total wait is the longer of the two, not
                    // their sum.
                    stcNCBI = new ServerThreadNCBIcheck(sp);
                    stcNCBI.start(); // en cours d'excecution
                    stcTIGR = new ServerThreadTIGRcheck(sp);
                    stcTIGR.start(); // en cours d'execution
                }

                // The joins happen outside the synchronized block, so a second update click can
                // take the lock, see the non-null fields and report "Already checking" instead of
                // waiting for the whole check. The null tests are repeated because
                // ListenerButtonExit may null these fields from its own thread meanwhile.
                if (stcNCBI != null) stcNCBI.join();
                if (stcNCBI != null) sp.setNCBIAvailableReleases(stcNCBI.getUpdatedAvailableReleases());

                if (stcTIGR != null) stcTIGR.join();
                if (stcTIGR != null) sp.setTIGRAvailableReleases(stcTIGR.getUpdatedAvailableReleases());

                // refresh the AVAILABLE_SPECIES
                for (int i = 0; i < sp.AVAILABLE_SPECIES.length; i++) {
                    // Columns 1, 2, 4 and 5 of every row must parse as integers. Column 3 is not
                    // passed on. A NumberFormatException jumps to the catch, which clears the
                    // check fields. Rows updated before the failing one keep their update.
                    rm.update_AVAILABLE_SPECIES(
                            sp.AVAILABLE_SPECIES[i][0],
                            Integer.parseInt(sp.AVAILABLE_SPECIES[i][1]),
                            Integer.parseInt(sp.AVAILABLE_SPECIES[i][2]),
                            Integer.parseInt(sp.AVAILABLE_SPECIES[i][4]),
                            Integer.parseInt(sp.AVAILABLE_SPECIES[i][5])
                    );
                }

                // update fenetre

                // suppression du panelAvailable
                panelCenter.remove(panelAvailable);

                // reconstruction des panels avec les nouvelles donnees
                // creation du panelAvailable
                createAvailablePanel();

                statusBar.setTemporaryInfo(" Checking for new available Releases Done !", 3000);

                // ajout du panelAvailable
                panelCenter.add(panelAvailable, BorderLayout.SOUTH);

                // delete STC Object
                stcNCBI = null;
                // The check counts as finished only here, after the new panel is in place. From
                // now on a new update click may start another check.
                stcTIGR = null;

                // repaint panelAvailable
                repaint();

            } catch (Exception e) {

                // une exception est sortie lors de la recherche des nouveautes
                // les threads de checking sont oubliés, une nouvelle recherche reste possible
                stcNCBI = null;
                // Cleared on failure too, or every later update click would be refused as "Already
                // checking".
                stcTIGR = null;
                statusBar.setTemporaryInfo(" ERROR : Checking for new available releases failed !", 3000);
                PrintException(e);

            }

        }

    }

    /**
     * <br>ListenerInstall.java<br><br>
     * Action executée lorsque l'on veut installer une ou plusieurs nouvelles  <br>
     * espèces disponibles. Un thread de telechargement et d'installation des<br>
     * species est lancé et les status sont donnés régulièrement<br> 
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerInstall implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override
        public void run() {

            try {

                // si une verification des updates est en cours
                if ((stcNCBI != null && stcNCBI.isAlive())
                    || (stcTIGR != null && stcTIGR.isAlive())) {
                    // No install starts while a check is running. After 2500 ms, the shorter sleep
                    // brings the waiting message back before the 3000 ms warning times out.
                    statusBar.setTemporaryInfo(" Please wait for the end of the update checking process...", 3000);
                    try { Thread.sleep(2500); } catch (Exception e) {}
                    if((stcNCBI != null && stcNCBI.isAlive())
                           || (stcTIGR != null && stcTIGR.isAlive())) {
                        statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);
                    }
                    return;
                }

                // cas ou le telechargement et l'installation sont en cours
                // on propose a l'utilisateur de les interrompre
                if (sti != null && sti.isAlive()) {

                    // une installation est en cours, voulez vous l'arreter ?
                    if (!confirmCancelInstall(ServerGUI.this)) { return; }

                    // Arret du telechargement de la donnée
                    sti.stop();

                    // attente pendant 2 secondes
                    try { Thread.sleep(2000); } catch (Exception e) {}

                    // update server state
                    loadUpdatedAvailableInfo();

                    // deprotect manipulated database
                    rm.refreshDataBase();

                }

                // recuperation des species selectionnees par le clieent
                selectedRows = table.getSelectedRows();

                // An empty selection only shows a warning. No install thread is created, and sti
                // keeps its previous value.
                if (selectedRows.length == 0) {

                    statusBar.setTemporaryInfo(" Warning : Please select at least one specie to install !", 3000);

                } else if (selectedRows.length > 0) {

                    // 99999999 ms is about 27.8 hours (99999999 / 3600000), so the message stays
                    // until a later status message replaces it.
                    statusBar.setTemporaryInfo(" Please wait while installing selected species...", 99999999);

                    // creation du thread de telechargement des species selectionnees
                    sti = new ServerThreadInstall(sp, rm, selectedRows);

                    // on lance le thread
                    sti.start();

                    // attente de la fin de l'installation
                    if (sti != null) sti.join();

                    // update les champs qui ont ete modifies
                    loadUpdatedAvailableInfo();
                    
                    // suppression du panelAvailable
                    panelCenter.remove(panelAvailable);

                    // reconstruction des panels avec les nouvelles donnees
                    // creation du panelAvailable
                    createAvailablePanel();

                    // ajout du panelAvailable
                    panelCenter.add(panelAvailable, BorderLayout.SOUTH);

                    // sauf si l'installation a ete interrompue
                    if (sti.isDone()) {
                        statusBar.setTemporaryInfo(" Installation of selected species done !", 3000);
                    }

                    // cas ou une install est en cours
                    if (sti != null && sti.isAlive()) {
                        statusBar.setTemporaryInfo(" Please wait while installing selected species...", 99999999);
                    }
                    
                    // repaint panelAvailable
                    repaint();

                }

            } catch (Exception e) {
                // une exception est sortie lors de l'installation d'une ou plusieures espèces
                // on demande au serveur de refresh la database
                statusBar.setTemporaryInfo(" ERROR : Installation of selected species failed !", 3000);

                // attente pendant 2 secondes
                try { Thread.sleep(2000); } catch (Exception evt) {}

                // update server state
                loadUpdatedAvailableInfo();

                // deprotect manipulated database
                rm.refreshDataBase();

                // Before the trace is printed, the catch waits 2 seconds, reloads the species data
                // and refreshes the database, the same steps used after a user abort.
                PrintException(e);
            }

        }
    }

    /**
     * <br>ListenerResetDataBase.java<br><br>
     * Action executée lorsque l'utilisateur veut remttre á zero les<br>
     * installation d'espèces. Cela veut dire qu'il veut resetter la base<br>
     * de donnée bio_db<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerResetDataBase implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override        
        public void run() {

            try {

                // si une installation ou une verification des updates est en cours
                if ((sti != null && sti.isAlive())
                            || (stcNCBI != null && stcNCBI.isAlive())
                                   || (stcTIGR != null && stcTIGR.isAlive())) {
                    // A database reset is refused while any install or check thread is alive.
                    // After 2500 ms the running work's message is shown again, and a check takes
                    // priority over an install.
                    statusBar.setTemporaryInfo(" Can't reset DataBase while installing or updating specie(s)...", 3000);
                    try { Thread.sleep(2500); } catch (Exception e) {}
                    if((stcNCBI != null && stcNCBI.isAlive())
                           || (stcTIGR != null && stcTIGR.isAlive())) {
                        statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);
                    } else if (sti != null && sti.isAlive()) {
                        statusBar.setTemporaryInfo(" Please wait while installing selected species...", 99999999);
                    }
                    repaint();
                } else {                    

                    // la base de donnée doit etre supprimée
                    // voulez vous vraiment supprimer la base de donnée ?
                    // si oui alors la base de donnée sera réinitialisée

                    if (confirmAction(ServerGUI.this, "All the installed data will be lost...")) {
                        // reset du database
                        rm.resetDataBase();

                        // recuperation des informations sur les espèces disponibles
                        loadUpdatedAvailableInfo();

                        // suppression du panelAvailable
                        panelCenter.remove(panelAvailable);

                        // reconstruction des panels avec les nouvelles donnees
                        // creation du panelAvailable
                        createAvailablePanel();

                        // ajout du panelAvailable
                        panelCenter.add(panelAvailable, BorderLayout.SOUTH);

                        // Exceptions during the reset are printed only when PRINT_DEBUG_INFO is
                        // set, and no error message reaches the status bar.
                        statusBar.setTemporaryInfo(" Database reset done !", 3000);

                        // repaint panelAvailable
                        repaint();
                    }

                }

            } catch (Exception e) {

                // une exception est sortie lors du reset de la base de donnée
                PrintException(e);

            }

        }

    }

    /**
     * <br>ListenerButtonExit.java<br><br>
     * Action executée lorsque l'utilisateur appuie sur le boutton Exit<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerButtonExit implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override
        public void run() {
        	
        	// annulation du telechargement et de l'installation si en cours
        	// arret du thread de checking si en cours
        	
            if (stcNCBI != null && stcNCBI.isAlive() || stcTIGR != null && stcTIGR.isAlive()) {
            	
            	// When either check is running, both check threads are stopped without asking,
            	// unlike an install, which needs confirmation first. Both fields are then nulled
            	// so the update listener no longer treats a check as running.
            	stcNCBI.stop();
                stcNCBI = null;               

            	stcTIGR.stop();
                stcTIGR = null;

            	// windowClosing is called directly with an event id of 0. The shown handler never
            	// reads the event, and the quit confirmation still applies. If the user cancels
            	// the quit, the check threads are already stopped and their fields are null, so a
            	// new check can be started.
            	WindowEvent we = new WindowEvent(ServerGUI.this, 0);
                closeFrame.windowClosing(we);

            } else if (sti != null && sti.isAlive()) {

                // une installation est en cours, voulez vous l'arreter ?
                if (!confirmCancelInstall(ServerGUI.this)) { return; }

                // Arret du telechargement de la donnée
                sti.stop();

                // attente pendant 2 secondes
                try { Thread.sleep(2000); } catch (Exception e) {}

                // update server state
                loadUpdatedAvailableInfo();

                // deprotect manipulated database
                rm.refreshDataBase();

                // Reached only after the user accepted the install abort. Cancelling the quit
                // dialog afterwards leaves the install stopped.
                WindowEvent we = new WindowEvent(ServerGUI.this, 0);
                closeFrame.windowClosing(we);

            } else {
                WindowEvent we = new WindowEvent(ServerGUI.this, 0);
                closeFrame.windowClosing(we);
            }

        }
    }

    /**
     * <br>ListenerStopInstall.java<br><br>
     * Action executée lorsque l'utilisateur veut stopper l'installation<br>
     * en cours. Apres l'arret, une attente de 2 secondes precede la mise<br>
     * a jour de l'etat du serveur<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerStopInstall implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override        
        public void run() {

            // cas ou le telechargement et l'installation ne sont pas en cours
            // l'utilisateur ne peut pas annuler une install interrompue !
            if (sti == null || !sti.isAlive()) {

            	// Reached when no install thread is alive, including after one ended or was
            	// stopped. After 2500 ms the check message comes back if a check is running.
            	statusBar.setTemporaryInfo(" ERROR : Search processus is not running ...", 3000);

                // apres l'affichage du message d'erreur, on reaffiche l'etat de la verification si elle est en cours
                try { Thread.sleep(2500); } catch (Exception e) {}

                // si une update est en cours
                if (stcNCBI != null && stcNCBI.isAlive() || stcTIGR != null && stcTIGR.isAlive()) {
                	statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);
                }
                
                return;

            }

            // ici, une installation est en cours, nous voulons l'arreter
            // on demande si l'utilisateur est sur de vouloir abandonner l'installation
            // si il repond ok, alors l'installation sera interompue

            if (confirmCancelInstall(ServerGUI.this)) {

                // Arret du telechargement de la donnée
                sti.stop();

                // attente pendant 2 secondes
                try { Thread.sleep(2000); } catch (Exception e) {}

                // update server state
                loadUpdatedAvailableInfo();

                // deprotect manipulated database
                rm.refreshDataBase();

            }

        }
    }

    /**
     * <br>ListenerResetSpecieData.java<br><br>
     * Action executée lorsque l'utilisateur veut resetter le contenu de<br>
     * certaines données. Cela veut dire que les espèces qui sont selectionnees<br>
     * seront reset et donc, il faudra les reinstaller pour pouvoir les utiliser.<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerResetSpecieData implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override
        public void run() {

            try {

                // si une installation ou une verification des updates est en cours
                if ((sti != null && sti.isAlive()
                            || stcNCBI != null && stcNCBI.isAlive()
                                   || stcTIGR != null && stcTIGR.isAlive())) {
                    // Same refusal rule as the database reset: nothing is deleted while an install
                    // or check is alive.
                    statusBar.setTemporaryInfo(" Can't suppress specie(s) data while installing or updating...", 3000);
                    try { Thread.sleep(2500); } catch (Exception e) {}
                    if((stcNCBI != null && stcNCBI.isAlive())
                           || (stcTIGR != null && stcTIGR.isAlive())) {
                        statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);
                    } else if (sti != null && sti.isAlive()) {
                        statusBar.setTemporaryInfo(" Please wait while installing selected species...", 99999999);
                    }
                    repaint();
                } else {

                    // les données des espèces selectionnées doivent etre supprimées
                    // voulez vous vraiment les supprimer ?
                    // si oui alors ces données seront réinitialisées

                    if (confirmAction(ServerGUI.this, "All the selected specie(s) data will be lost...")) {

                        // recuperation des species selectionnees par le client
                        selectedRows = table.getSelectedRows();

                        // The selection is read only after the confirmation, so rows changed while
                        // the dialog was open are the ones used.
                        if (selectedRows.length == 0) {

                            statusBar.setTemporaryInfo(" Warning : Please select at least one specie to reset !", 3000);

                        } else if (selectedRows.length > 0) {

                            // je construit le tableau selectionné en le dimensonnant a la bonne taille
                            String specieCodeToReset[] = new String[selectedRows.length];

                            for (int i = 0; i < selectedRows.length; i++) {
                                // Table row indices are used directly as row indices into
                                // sp.AVAILABLE_SPECIES, so row i of the table must be row i of
                                // that array at the time of the click. Column 0 of the row is what
                                // gets sent for the reset.
                                specieCodeToReset[i] = sp.AVAILABLE_SPECIES[selectedRows[i]][0];
                            }

                            // j'envoie les species a reset au serveur
                            rm.resetSpecieData(specieCodeToReset);

                            // recuperation des informations sur les espèces disponibles
                            loadUpdatedAvailableInfo();

                            // suppression du panelAvailable
                            panelCenter.remove(panelAvailable);

                            // reconstruction des panels avec les nouvelles donnees
                            // creation du panelAvailable
                            createAvailablePanel();

                            // ajout du panelAvailable
                            panelCenter.add(panelAvailable, BorderLayout.SOUTH);

                            // The species data is reloaded and the panel rebuilt before this
                            // message, so the table shows the reset rows.
                            statusBar.setTemporaryInfo(" Delete specie(s) data done !", 3000);

                            // repaint panelAvailable
                            repaint();

                        }

                    }

                }

            } catch (Exception e) {
                // une exception est sortie lors de la suppression des données
                PrintException(e);
            }

        }

    }

    /**
     * <br>ListenerButtonAbout.java<br><br>
     * Action executée lorsque l'utilisateur appuie sur le boutton About<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerButtonAbout implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override
        public void run() {

            new ServerFrameAbout();                        

            // Two credit messages are shown in turn. Each 2500 ms sleep lets the next message
            // replace the previous one before its 3000 ms timer resets the bar.
            statusBar.setTemporaryInfo(" bioECS 1.00  -  Created by Alex Sample", 3000);

            try { Thread.sleep(2500); } catch (Exception e) {}                        

            statusBar.setTemporaryInfo(" Sample Institute  -  SI (2004/2005)", 3000);

            try { Thread.sleep(2500); } catch (Exception e) {}            

        	if (stcNCBI != null && stcNCBI.isAlive() || stcTIGR != null && stcTIGR.isAlive()) {
            	statusBar.setTemporaryInfo(" Please wait while checking for new available releases...", 1000000);
            }
            // Tested after the check message, so when both kinds of work are alive the install
            // message is the one left showing. The reset listeners give the check message priority
            // instead.
            if (sti != null && sti.isAlive()) {
                statusBar.setTemporaryInfo(" Please wait while installing selected species...", 99999999);
            }

            // repaint panelAvailable
            repaint();
        }

    }

    /**
     * <br>ListenerButtonOption.java<br><br>
     * Action executée lorsque l'utilisateur appuie sur le boutton Option<br>
     * <br>
     * @version bioECS 1.0
     */
    public class ListenerButtonOption implements ActionListener, Runnable {

        public void actionPerformed(ActionEvent event) {
            new Thread(this).start();
        }

        @Override
        public void run() {

            new ServerFrameOption(sp);

            repaint();
        }

    }

    // *************************** CLASSES INTERNES *******************************

    /**
     * <br>ServerFrameCloser.java<br><br>
     * Controle la fermeture de la fenêtre<br>
     * une boite de dialogue confirme la sortie<br>
     * <br>
     * @version bioECS 1.0
     */
    private class ServerFrameCloser extends WindowAdapter {

        // quand la fenêtre est fermée
        public void windowClosing(WindowEvent event) {

            // System.exit ends every thread of the JVM, including running install or check
            // threads, the clock thread and any status Timer. Closing the connection first
            // releases it before that happens. If the user declines, nothing happens, because the
            // frame uses DO_NOTHING_ON_CLOSE.
            if (confirmQuit(ServerGUI.this)) {
                // close the database connections
                rm.closeConnection();
    
                // kill the JVM
                System.exit(0);
            }
            
        }

        /**
         * <br>confirmQuit.java<br><br>
         * Confirme la sortie du logiciel<br>
         * <br>
         * @param frame : la fenêtre sur qui doit apparaitre le JOptionPane<br>
         * <br>
         * @return : true si l'entrée est confirmée, false sinon<br>
         */
        private boolean confirmQuit(JFrame frame) {

            int answer;

            String option1 = "Quit";
            String option2 = "Cancel";
            Object[] options = { option1, option2 };

            // construit un JOptionPane qui demande la confirmation de l'utilisateur
            answer = JOptionPane.showOptionDialog(frame, // le frame parent
                    "Do you really want to exit ?", // le message
                    "Quit ?", // titre de la fenêtre
                    JOptionPane.YES_NO_OPTION, // type d'option de sortie
                    JOptionPane.QUESTION_MESSAGE, // type d'icone
                    new ImageIcon("./ico/bioecs.png"), // l'image personalisée
                    options, // nom des bouttons d'options
                    option1); // option par défaut

            // si l'utilisateur a choisi Quit
            // on retourne true
            if (answer == 0) {
                return true;
            }

            // dans tous les autres cas on retourne false
            return false;
        }
    }

    /**
     * <br>BioPanel.java<br><br>
     * Classe créant un panel personifié du logiciel avec un GridBagLayout<br>
     * <br>
     * @param title : le titre du panel créé<br>
     * <br>
     * @version bioECS 1.0
     */
    private class BioPanel extends JPanel {

        /**
         * Construction d'un BioPanel
         */
        public BioPanel(String title) {
            setBorder(BorderFactory.createTitledBorder(title));
        }

        /**
         * <br>addWithConstrains.java<br><br>
         * Fonction générique qui permet d'ajuster les contraintes d'un<br>
         * GridBagLayout<br>
         * <br>
         * @param container : le container á ajuster<br>
         * @param component : le component que l'on doit ajouter au container<br>
         * @param x : la position selon l'axe X<br>
         * @param y : la position selon l'axe Y<br>
         * @param width : la largeur du component<br>
         * @param height : la hauteur du component<br>
         * @param anchor : le lieu du component<br>
         * <br>
         * @see GridBagConstraints
         */

        private void addWithConstrains(
                Container container,
                Component component,
                int x,
                int y,
                int width, int height,
                int anchor) {

            // The container's layout is cast to GridBagLayout below, so callers must install a
            // GridBagLayout before adding, as createAvailablePanel does. Any other layout throws
            // ClassCastException.
            Insets i;
            GridBagConstraints c;
            LayoutManager lm;

            // parametrage de la distance entre les composants d'un GridBagLayout
            i = new Insets(2, 2, 2, 2);

            // parametrage des contrainte ajustant le placement dans la fenêtre
            c = new GridBagConstraints();
            c.gridx = x; // placement selon X
            c.gridy = y; // placement selon Y
            c.gridwidth = width; // occupation sur l'axe
            c.gridheight = height; // occupation sur l'axe
            c.fill = GridBagConstraints.NONE; // mode de redimentionnement
            c.anchor = anchor; // lieu du component
            // Weights of 1.0 spread extra space over all cells. With fill NONE, components keep
            // their own size, which is why the table is sized through setPanelSize.
            c.weightx = 1.0; // definition de la colonne
            c.weighty = 1.0; // definition de la ligne
            c.ipadx = 0; // marge horizontal
            c.ipady = 0; // marge vertical
            c.insets = i; // espacement autour du component

            // redifinition du layout
            lm = container.getLayout();
            ((GridBagLayout)lm).setConstraints(component, c);

            // ajout du component au Container
            container.add(component);
        }


        /**
         * <br>addComponent.java<br><br>
         * Fonction preconstruite qui permet de relayer l'ajout d'un nouveau<br>
         * component a fcPanel vers addWithConstrain en ajoutant le placement<br>
         * NORTHWEST<br>
         * <br>
         * @param container : le container á ajuster<br>
         * @param component : le component que l'on doit ajouter au container<br>
         * @param x : la position selon l'axe X<br>
         * @param y : la position selon l'axe Y<br>
         * @param width : la largeur du component<br>
         * @param height : la hauteur du component<br>
         * <br>
         * @see addWithConstrains()<br>
         */
        protected void addComponent(Container container, Component component, int x, int y, int width, int height) {
            // The anchor defaults to NORTHWEST when none is given.
            addWithConstrains(container, component, x, y, width, height, GridBagConstraints.NORTHWEST);
        }

        /**
         * <br>addComponent.java<br><br>
         * Fonction preconstruite qui permet de relayer l'ajout d'un nouveau<br>
         * component a fcPanel vers addWithConstrain en definissant la position<br>
         * du component<br>
         * <br>
         * @param container : le container á ajuster<br>
         * @param component : le component que l'on doit ajouter au container<br>
         * @param x : la position selon l'axe X<br>
         * @param y : la position selon l'axe Y<br>
         * @param width : la largeur du component<br>
         * @param height : la hauteur du component<br>
         * @param position : position du component<br>
         * <br>
         * @see addWithConstrains()<br>
         */
        protected void addComponent(Container container, Component component, int x, int y, int width, int height, int position) {
            addWithConstrains(container, component, x, y, width, height, position);
        }

    }

    /**
     * <br>BioLabel.java<br><br>
     * Crée un label personnalisé de taille constante utilisé pour afficher<br>
     * les informations de la barre de status<br>
     * <br>
     * @version bioECS 1.0
     */
    private class BioLabel extends JLabel {

        /**
         * A number of characters, not pixels. setLabelText pads or cuts text to exactly this
         * count.
         */
        private int lenght;

        /**
         * Construction d'un BioLabel
         * @param length : donne la taille par defaut du BioLabel
         */
        public BioLabel(int length) {
            // This constructor sets no font, border or text. The label stays blank until
            // setLabelText is called.
            lenght = length;
        }

        /**
         * Construction d'un BioLabel
         * @param text : donne le texte a afficher dans le BioLabel
         * @param length : donne la taille par defaut du BioLabel
         */
        public BioLabel(String text, int length) {

            lenght = length;

            // definition du font du label
            setFont(new Font("MONOSPACED", Font.BOLD, 11));
            setBorder(BorderFactory.createEtchedBorder());

            // ajout du texte au label
            setLabelText(text);

        }

        /**
         * <br>setLabelText.java<br><br>
         * Complete le champ Label du BioLabel par des espaces en rajoutant<br>
         * eventuellement la chaine ... en cas de debordement de ce champs<br>
         * Pour gerer un label de taille constante pour chaque resultat<br>
         * Cela permet un affichage en space-courrier<br>
         * <br>
         * @param text : le texte a mettre dans le champs Label<br>
         */
        public void setLabelText(String text) {

            // detection de la taille de l'espace que j'ai a ajouter
            int emptySpace = lenght - text.length();

            String toShow;

            // si il n'y a pas d'espace a ajouter je construit un String tronqué qui se terminera par ...
            if (emptySpace < 0) {
                // Text longer than the field keeps its first length - 3 characters followed by
                // "...". With length 16, a 20 character text becomes 13 characters plus "...", 16
                // in all. For lengths under 3 the result is "..." alone. Text must not be null,
                // since its length is read first.
                toShow = text.substring(0, Math.max(0, lenght - 3)) + "...";
            } else { // sinon je complete les espaces avec espaces est retourne le String
                // Shorter text is padded with spaces. With length 16, "09 : 05 : 07" (12
                // characters) gets 4 spaces.
                toShow = setSpace(text, emptySpace);
            }

            setText(toShow);

        }

        /**
         * <br>setSpace.java<br><br>
         * Ajoute un nombre d'espaces precis a la fin d'un String<br>
         * <br>
         * @param text : le String a completer par des espaces<br>
         * @param nbSpace : le nombre d'espace á ajouter au String<br>
         * <br>
         * @return le String completé par les bons espaces
         */
        private String setSpace(String text, int nbSpace) {

            // creation du String de reponse a retourner par la fonction
            String ret = new String(text);

            // ajout des espaces a la suite du String
            for (int i = 0; i < nbSpace; i++) {
                // With nbSpace 0 the loop does nothing and the text is returned unchanged.
                ret += " ";
            }

            // retour du String completé
            return ret;
        }
    }

    /**
     * <br>ServerStatusBar.java<br><br>
     * Classe contruisant la barre de status des informations du programme<br>
     * <br>
     * @version bioECS 1.0
     */
    private class ServerStatusBar extends JPanel {

        private JLabel statusInfo;
        private BioSystemInfo sysInfo;

        /**
         * Holds only the timer of the latest message. setTemporaryInfo cancels the previous one,
         * so an older message's timer can never overwrite a newer message with " Ready ! ".
         */
        private Timer timer;

        /**
         * Construction de la statusBar
         */
        public ServerStatusBar() {

            setBorder(BorderFactory.createEtchedBorder());

            statusInfo = new JLabel(" ", new ImageIcon("./ico/ico-inform.gif"), SwingConstants.CENTER);
            statusInfo.setFont(new Font("MONOSPACED", Font.PLAIN, 12));

            sysInfo = new BioSystemInfo();

            setLayout(new GridBagLayout());

            // The status bar's own addComponent is used here, which always anchors NORTHWEST.
            addComponent(this, statusInfo, 0, 0, 1, 1);
            addComponent(this, sysInfo, 0, 1, 1, 1);
        }

        /**
         * <br>setStatusInfo.java<br><br>
         * Ajoute une information au containeur de status<br>
         * <br>
         * @param text : le texte a ajouter au containeur de status<br>
         */
        public void setStatusInfo(String text) {
            statusInfo.setText(text);
        }

        /**
         * <br>addWithConstrains.java<br><br>
         * Fonction générique qui permet d'ajuster les contraintes d'un<br>
         * GridBagLayout pour la statusBar<br>
         * <br>
         * @param container : le container á ajuster<br>
         * @param component : le component que l'on doit ajouter au container<br>
         * @param x : la position selon l'axe X<br>
         * @param y : la position selon l'axe Y<br>
         * @param width : la largeur du component<br>
         * @param height : la hauteur du component<br>
         * <br>
         * @see GridBagConstraints
         */

        private void addWithConstrains(
                Container container,
                Component component,
                int x, int y,
                int width, int height) {

            Insets i;
            GridBagConstraints c;
            LayoutManager lm;

            // parametrage de la distance entre les composants d'un GridBagLayout
            i = new Insets(2, 2, 2, 2);

            // parametrage des contrainte ajustant le placement dans la fenêtre
            c = new GridBagConstraints();
            c.gridx = x; // placement selon X
            c.gridy = y; // placement selon Y
            c.gridwidth = width; // occupation sur l'axe
            c.gridheight = height; // occupation sur l'axe
            c.fill = GridBagConstraints.NONE; // mode de redimentionnement
            c.anchor = GridBagConstraints.NORTHWEST; // lieu du component
            c.weightx = 1.0; // definition de la colonne
            c.weighty = 1.0; // definition de la ligne
            c.ipadx = 0; // marge horizontal
            c.ipady = 0; // marge vertical
            c.insets = i; // espacement autour du component

            // redifinition du layout
            lm = container.getLayout();
            ((GridBagLayout)lm).setConstraints(component, c);

            // ajout du component au Container
            container.add(component);
        }

        /**
         * <br>addComponent.java<br><br>
         * Fonction preconstruite qui permet de relayer l'ajout d'un nouveau<br>
         * component a StatusBar vers addWithConstrain<br>
         * <br>
         * @param container : le container á ajuster<br>
         * @param component : le component que l'on doit ajouter au container<br>
         * @param x : la position selon l'axe X<br>
         * @param y : la position selon l'axe Y<br>
         * @param width : la largeur du component<br>
         * @param height : la hauteur du component<br>
         * <br>
         * @see addWithConstrains()<br>
         */
        private void addComponent(Container container, Component component, int x, int y, int width, int height) {
            addWithConstrains(container, component, x, y, width, height);
        }

        /**
         * <br>setTemporaryInfo.java<br><br>
         * Cette fonction prend en parametre un texte et le place dans le container <br>
         * de donnée. la specialisation de cette fonction et de desactiver automatique <br>
         * d'affichage du texte au bout d'un certain temps<br>
         * <br>
         * @param text : le texte a envoyer a la statusBar<br>
         * @param ms : le temps d'affichage du texte
         * <br>
         * @see Timer
         */
        public void setTemporaryInfo(String text, long ms) {

            // ajout du texte passé en parametre
            setStatusInfo(text);

            // si un timer est deja en cours, on l'annule
            if (timer != null)
                timer.cancel();

            // construction de la tache a effectuer a l'aide de la classe interne au Timer
            timer = new Timer();
            // The reset runs on the Timer's own thread once ms milliseconds have passed. With
            // 3000, the message shows for 3 seconds.
            timer.schedule(new TimerTask() {
                public void run() {
                    setStatusInfo(" Ready ! ");
                }
            }, ms);
        }

        /**
         * <br>BioSystemInfo.java<br><br>
         * Crée un panel personifié pour l'affichage des informations de la<br>
         * machine serveur, l'heure est donnée en temps reel puisque<br>
         * un thread se charge de rafraichir l'affichage chaque seconde<br>
         * <br>
         * @see JPanel
         * @see Runnable
         */
        private class BioSystemInfo extends JPanel implements Runnable {

            private BioLabel systemInfo;
            private BioLabel date;
            private BioLabel time;

            private Thread current;

            private String ip;

            private int numDay;

            /**
             * Construction d'un BioSystemInfo
             */
            public BioSystemInfo() {

                setBorder(BorderFactory.createEtchedBorder());

                // 16 characters fit "hh : mm : ss" (12). For 32, the longest date is 9 (weekday) +
                // 2 + 2 (day) + 1 + 9 (month) + 1 + 4 (year) = 28 characters. Text past 90
                // characters is cut with "...".
                time = new BioLabel(16);
                date = new BioLabel(32);
                systemInfo = new BioLabel(90);

                // recuperation des infos du jour
                getDayDate();

                // recuperation des infos generale du system et de la machine
                getSystemInfo();

                // adaptation du layout du panel BioSystemInfo
                setLayout(new GridBagLayout());

                // These calls cast this panel's layout to GridBagLayout, so setLayout must stay
                // before them.
                addComponent(this, time, 0, 0, 1, 1);
                addComponent(this, date, 1, 0, 1, 1);
                addComponent(this, systemInfo, 2, 0, 1, 1);

                // getDayDate has already set numDay, so the first tick does not rebuild the date.
                // The shown code never reassigns current, so the loop runs until the JVM exits.
                current = new Thread(this);
                current.start();

                setVisible(true);
            }

            /**
             * <br>getSystemInfo.java<br><br>
             * Construction d'une string informative sur le serveur de la<br>
             * base de donnée, affichée dans le label systemInfo<br>
             */
            public void getSystemInfo() {

                String info = "";

                Properties systemProperties = System.getProperties();
                Enumeration enumeration = systemProperties.propertyNames();

                // Properties is a Hashtable, so property names come in no fixed order, and the
                // three pieces can be joined in any order.
                while (enumeration.hasMoreElements()) {
                    String key = (String)enumeration.nextElement();

                    // ajout des informations sur la version du JDK
                    if (key.equals("java.vm.version"))
                        info += "JDK v" + systemProperties.getProperty(key);

                    // ajout de l'architecture systeme
                    else if (key.equals("os.arch"))
                        info += "      running on " + systemProperties.getProperty(key);

                    // ajout du nom utilisateur du System
                    else if (key.equals("user.name"))
                        info += "      by " + systemProperties.getProperty(key);

                }

                // ajout de l'adresse ip local du server
                try {
                    // If the local address lookup fails, the IP part is left out and the exception
                    // is printed only in debug mode.
                    ip = InetAddress.getLocalHost().getHostAddress();
                    info += "              Local IP : " + ip;
                } catch (Exception e) {
                    PrintException(e);
                }

                // redimentionnement de la chaine
                systemInfo.setLabelText(info);
            }

            /**
             * <br>run.java<br><br>
             * Classe qui representera le thread dedié à l'affichage de l'heure<br>
             * réactualise l'heure chaque seconde<br>
             * <br>
             * @see Runnable
             */
            public void run() {

                // recuperation du thread courant
                Thread tmp = Thread.currentThread();

                // boucle tant que ce thread est le thread d'affichage
                while (tmp == current) {

                    // update de la date affichee
                    hourInDay();

                    try {
                        // The clock is redrawn about once per second. An interrupt is only
                        // printed, and the loop continues.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        PrintException(e);
                    }
                }
            }

            /**
             * <br>hourInDay.java<br><br>
             * Fonction d'affichage de l'heure locale de la machine dans le format<br>
             * <br>
             * <hh> : <mm> : <ss><br>
             */
            public void hourInDay() {

                // creation du Calendar
                Calendar cal = Calendar.getInstance();
                String text = "";

                // ajout des heures
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // Each field is padded with a leading zero: 9 h 5 min 7 s gives "09 : 05 : 07".
                if (hour < 10)
                    text += "0" + Integer.toString(hour) + " : ";
                else
                    text += Integer.toString(hour) + " : ";

                // ajout des minutes
                int minut = cal.get(Calendar.MINUTE);
                if (minut < 10)
                    text += "0" + Integer.toString(minut) + " : ";
                else
                    text += Integer.toString(minut) + " : ";

                // ajout des secondes
                int second = cal.get(Calendar.SECOND);
                if (second < 10)
                    text += "0" + Integer.toString(second);
                else
                    text += Integer.toString(second);

                // actualisation du champ heur à l'aide de la nouvelle chaine obtenue
                time.setLabelText(text);

                // aussi, si le jour change, je rappelle la fonction afin de mettre á jour l'affichage
                int newDay = cal.get(Calendar.DAY_OF_WEEK);
                // A change of DAY_OF_WEEK against numDay signals a new day, so the date label is
                // rebuilt at the first tick after midnight.
                if (newDay != numDay)
                    getDayDate();

            }

            /**
             * <br>getDayDate.java<br><br>
             * Fonction d'affichage de la date locale de la machine<br>
             */
            public void getDayDate() {

                String info = "";

                // creation du Calendar
                Calendar now = Calendar.getInstance();

                // recuperation de dajour de la semaine
                int dWeek = now.get(Calendar.DAY_OF_WEEK);

                // recuperation du jour du mois
                int dMonth = now.get(Calendar.DAY_OF_MONTH);

                // mise a jour de la valeur de jour
                numDay = now.get(Calendar.DAY_OF_WEEK);

                // recuperation du mois
                int month = now.get(Calendar.MONTH);

                // recuperation de l'année
                int year = now.get(Calendar.YEAR);

                // ajout du jour de la semaine
                info += dayWeek(dWeek);

                // ajout du jour du mois
                info += ", " + Integer.toString(dMonth) + " ";

                // ajout du mois
                info += monthYear(month);

                // ajout de l'annee
                info += " " + Integer.toString(year);

                // metablissement de la chaine et actualisation de l'affichage
                date.setLabelText(info);

            }

            /**
             * <br>dayWeek.java<br><br>
             * Fonction d'affichage du joue de la semaine complet<br>
             * <br>
             * @param day : valeur du jour en chiffre 1 = sunday -> 7 = saturday<br>
             * @return Le nom du jour renvoyé en valeur numérique<br>
             */
            public String dayWeek(int day) {

                // selection du jour en fonction de sa valeur en chiffre
                switch (day) {
                // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the fallback below
                // is never reached with Calendar values.
                case 1:
                    return "Sunday";
                case 2:
                    return "Monday";
                case 3:
                    return "Tuesday";
                case 4:
                    return "Wednesday";
                case 5:
                    return "Thursday";
                case 6:
                    return "Friday";
                case 7:
                    return "Saturday";
                }

                // si la valeur du jour est en dehors de [1-7] la fonction retourne une erreur
                return "Invalid Day";
            }

            /**
             * <br>monthYear.java<br><br>
             * Fonction d'affichage du mois complet<br>
             * <br>
             * @param month : valeur du mois en chiffre 0 = janvier -> 11 = decembre<br>
             * @return Le nom du mois renvoyé en valeur numérique<br>
             */
            public String monthYear(int month) {

                // selection du mois en fonction de sa valeur en chiffre
                switch (month) {
                // Calendar.MONTH counts from JANUARY = 0, so 11 is December and the fallback is
                // never reached with Calendar values.
                case 0:
                    return "January";
                case 1:
                    return "February";
                case 2:
                    return "March";
                case 3:
                    return "April";
                case 4:
                    return "May";
                case 5:
                    return "June";
                case 6:
                    return "July";
                case 7:
                    return "August";
                case 8:
                    return "September";
                case 9:
                    return "October";
                case 10:
                    return "November";
                case 11:
                    return "December";
                }

                // si la valeur du mois est en dehors de [0-11] la fonction retourne une erreur
                return "Invalid Month";
            }

        }

    }

}

/*
 * Animates rigid elliptical clasts in a square of rock as it goes through stepwise combined pure
 * and simple shear, and draws the result. Pressing the deformation button places up to 25 clasts
 * at random, non-overlapping positions with random orientations. getInput then loops on a modal
 * dialog until kx, Gamma and the step count are valid, and builds the per-step matrix and its
 * inverse. Each left click calls transForward, which moves clast centres and box corners about
 * (400, 350) and has jefferyForward turn each clast. A right click or ctrl-click undoes one step
 * through transInverse and jefferyInverse, and paintComponent draws whatever the shared fields
 * hold.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Random;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as its own listener for the three buttons, for the Help button inside the input dialog and
 * for mouse motion; clicks go to an inner adapter set up in the constructor.
 */
class ShearComponent extends JComponent  implements MouseMotionListener, ActionListener {
 
  JButton defButton, abtButton, backButton, helpButton1, moreButton1;
  /**
   * Clast centres in screen pixels, one slot per clast; only indices below numclasts are shaped,
   * moved and drawn.
   */
  double[] centx = new double[25];
  double[] centy = new double[25];
  /**
   * Outline of each clast as 360 points, one per degree, indexed [point][clast]; after every step
   * it is rebuilt from scratch in screen coordinates rather than transformed in place.
   */
  double[][] ellipx = new double[360][25];
  double[][] ellipy = new double[360][25];
  /**
   * Semi-axes a and b in pixels and the aspect ratio R = a / b, set for every clast from the
   * chosen mineral.
   */
  double[] ellipa = new double[25];
  double[] ellipb = new double[25];
  double[] ellipR = new double[25];
  /**
   * Orientation of each clast in radians at every increment, indexed [clast][k]; 21 columns hold k
   * from 0 up to the largest allowed step count of 20, so stepping back can reuse stored angles.
   */
  double[][] phi = new double[25][21];
  /**
   * Corners of the deformed box, stored in order around the square so that consecutive corners
   * form its edges.
   */
  double[] boxx = new double[4];
  double[] boxy = new double[4];
  /**
   * ss1 is kx, ss2 is ky = 1/kx and ss12 is Gamma; ss12 = -1 and ss1 = 0 mark values not yet
   * accepted.
   */
  double ss1, ss2, ss12, theta, smallgamma;
  int steps;
  /**
   * Per-increment deformation matrix (s11 s12; 0 s22) and its inverse (i11 i12; 0 i22); both are
   * upper triangular, so the new y never depends on x.
   */
  double s11, s12, s21, s22, 
         i11, i12, i21, i22, sr;
  /**
   * Scratch values from jefferyForward, one per clast.
   */
  double[] temp1 = new double[25], temp2 = new double[25], 
           dphi1 = new double[25], dphi2 = new double[25], 
           phit = new double[25];
  /**
   * Outline points and centre offsets before they are shifted back to screen position; this
   * working storage is reused by every rebuild.
   */
  double[][] ellipxt = new double[360][25];
  double[][] ellipyt = new double[360][25];
  double[] centxt = new double[25];
  double[] centyt = new double[25];
  double[] boxxt = new double[4];
  double[] boxyt = new double[4];
  double radius;
  /**
   * k is the number of completed increments, from 0 to steps. l and m are loop indices kept as
   * fields and reused by every looping method, so a loop must finish before another method that
   * loops over them is called.
   */
  int k=0, l, m, count, numclasts;
  /**
   * input becomes true only after valid parameters are accepted; until then clicks do nothing and
   * the start prompt is shown.
   */
  boolean input = false;
  /**
   * Each errorN stays true until its value (kx, Gamma, steps, clast type) parses and lies in
   * range; getInput repeats its dialog while any of them is true.
   */
  boolean error1 = true;
  boolean error2 = true;
  boolean error3 = true;
  boolean error4 = true;
  /**
   * pressed blocks a second New Deformation start while one is being set up; cancel records that
   * the dialog was dismissed.
   */
  boolean cancel = false;
  boolean pressed = false;
  /**
   * overlap forces another random try for the current clast; full stops placing further clasts
   * once one of them could not fit.
   */
  boolean overlap = true;
  boolean full = false;
  Random rand = new Random();
  int randphi;
  /**
   * Line colour for each clast, picked from its starting angle.
   */
  Color[] ellipcolor = new Color[25];
  /**
   * Text shown in the dialog fields; a valid entry is kept for the next dialog and an invalid one
   * is blanked.
   */
  String kxInput = "2";
  String gammaInput = "1";
  String stepsInput = "5";
  DecimalFormat numform1 = new DecimalFormat("##0.0"); 
  DecimalFormat numform2 = new DecimalFormat("##0.00");
  DecimalFormat numform3 = new DecimalFormat("##0.000");
  DecimalFormat stepsform = new DecimalFormat("#0");
  /**
   * Shared constraints object: addGB changes only gridx and gridy, so anchor, fill, gridwidth and
   * weightx carry over from whatever was set last.
   */
  GridBagConstraints gbc = new GridBagConstraints();
  // Dashed line style
  float dash1[] = {20.0f, 15.0f};     
  BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, 
                   BasicStroke.JOIN_MITER, 3.0f, dash1, 0.0f);
  Image colorImage;
  
 
  /**
   * Lays out the three buttons in a flow row and wires them and the mouse to this component.
   */
  public ShearComponent () {
        defButton = new JButton("New Deformation");   
        backButton = new JButton("Background");
        abtButton = new JButton("About");     
        setLayout(new FlowLayout());
        add(defButton);
        add(backButton);
        add(abtButton);
        defButton.addActionListener(this);
        backButton.addActionListener(this);
        abtButton.addActionListener(this);        
        addMouseMotionListener(this);
      // Add mouse listener (to respond to single mouse clicks)
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me)  {
            // Ctrl is tested together with the right button before the left button is tested, so a
            // ctrl-left-click steps backward.
            int mods = me.getModifiers();
            // Right-click or ctrl-click steps backward, left-click steps forward
            if (((mods & InputEvent.BUTTON3_MASK) != 0) || 
                ((mods & InputEvent.CTRL_MASK) != 0))   {
                transInverse();}  
            else if ((mods & InputEvent.BUTTON1_MASK) != 0)     {
                transForward();  }  
            // Repaints after every press, even one that changes nothing, such as a click before
            // input or past the last step.
            repaint();   }   });
  }

  /**
   * Redraws the whole scene each time from the shared fields: background, axes crossing at (400,
   * 350), a legend image, then either the start prompt or the box and clasts for increment k.
   */
  public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g; 
      g2.setPaint(new Color(250, 250, 250));
      g2.fillRect(0, 0, 800, 700); 
      // Draw deformation axes
      Line2D.Float xline = new Line2D.Float(50, 350, 750, 350);  
      Line2D.Float yline = new Line2D.Float(400, 50, 400, 650);  
      g2.setStroke(new BasicStroke(1));
      g2.setPaint(Color.black);   
      g2.draw(xline);
      g2.draw(yline);
      // label axes
      g2.drawString("x", 744, 347);
      g2.drawString("y", 403, 57);
      // The image is requested on every paint; passing this component as observer makes AWT
      // repaint it once the image finishes loading.
      URL url9 = getClass().getResource("/sfcolor.gif");
      colorImage = Toolkit.getDefaultToolkit().getImage(url9);  
      g2.drawImage(colorImage, 50, 525, this);
      if (input == false) {
        g2.setPaint(Color.black);   
        g2.drawString("To begin, click the \"New Deformation\" button.", 100, 145);
        }     
      if (input == true) {
        g2.setPaint(Color.black);   
        String ksteps = stepsform.format(k);
        g2.drawString("Increment " + ksteps + ":", 100, 85);
        g2.drawString("Left-click anywhere in the window to step forward,", 415, 590);
        g2.drawString("right-click (or ctrl-click) anywhere in the window", 415, 605);
        g2.drawString("to step backward, or click the \"New Deformation\"", 415, 620);
        g2.drawString("button to start over.", 415, 635);
        // The four edges join corner 0 to 1, 1 to 2, 2 to 3 and 3 back to 0, which keeps the
        // parallelogram closed however the corners move.
        Line2D transbox1 = new Line2D.Double(boxx[0], boxy[0], boxx[1], boxy[1]);
        Line2D transbox2 = new Line2D.Double(boxx[1], boxy[1], boxx[2], boxy[2]);
        Line2D transbox3 = new Line2D.Double(boxx[2], boxy[2], boxx[3], boxy[3]);
        Line2D transbox4 = new Line2D.Double(boxx[3], boxy[3], boxx[0], boxy[0]);
        g2.setStroke(new BasicStroke(2));
        g2.draw(transbox1);
        g2.draw(transbox2);
        g2.draw(transbox3);
        g2.draw(transbox4); 
// Draw elliptical clasts
        g2.setStroke(new BasicStroke(1.5f));
        for (m=0; m<numclasts; m++)   {
          // Segments join outline points l and l+1 for l up to 358; the extra segment from point
          // 359 to point 0 closes the ellipse.
          for (l=0; l<359; l++) {
            g2.setPaint(ellipcolor[m]); 
            Line2D transclasts = new Line2D.Double(ellipx[l][m], ellipy[l][m], 
                        ellipx[l+1][m], ellipy[l+1][m]); 
            Line2D transclastd = new Line2D.Double(ellipx[359][m],
                        ellipy[359][m], ellipx[0][m], ellipy[0][m]); 
            g2.draw(transclasts);
            g2.draw(transclastd);
            }  } 

       // Only reached when input is true, so the completion note needs accepted parameters as well
       // as k at the last step.
       if (k == steps)  {
         g2.setPaint(Color.black);   
         g2.drawString("Deformation is complete.", 100, 100);  }
         }           
  }

/**
 * Required by MouseMotionListener; motion is ignored.
 */
public void mouseDragged(MouseEvent me) {  }

public void mouseMoved(MouseEvent me) {  }

  /**
   * Dispatches on the button that fired. New Deformation resets state, scatters and colours the
   * clasts, then blocks in getInput until parameters are entered or the dialog is cancelled.
   */
  public void actionPerformed(ActionEvent ae) {
      if ((ae.getSource() == defButton) && (pressed == false)) {
    // Initialize all variables
           ss1 = 0;
           ss2 = 0;
           ss12 = -1;
           steps = 0;
           theta = 1;
           k = 0; 
           // The first clast needs no overlap test; it lands at x 280 to 519 and y 231 to 470,
           // near the middle of the box.
           centx[0] = 280 + rand.nextInt(240);    
           centy[0] = 470 - rand.nextInt(240);
     // Random clast placement  
           for (l=1; l < 25; l++) {
                 if (full == false)   {
                     overlap = true;  
                     count = 0;            // Keeps track of # passes thru loop for current clast
                     // numclasts is set to the index being placed, so after the loop clasts 0
                     // through numclasts - 1 are the ones used.
                     for (numclasts = l; overlap == true;) {
                       count = count + 1;          
                       overlap = false;            // Set overlap back to false for each new clast
                       // Later clasts land at x 250 to 549 and y 200 to 499. Each candidate must
                       // be at least 70 pixels from every earlier centre, and any closer centre
                       // sets overlap and forces a new random try.
                       centx[l] = 250 + rand.nextInt(300);
                       centy[l] = 200 + rand.nextInt(300);
                       for (m = 0; m < l; m++)   {
                         radius=Math.sqrt(Math.pow(centx[l]-centx[m],2)+Math.pow
                                                                        (centy[l]-centy[m],2));
                         // Adjust 70 to make more or fewer clasts "fit".
                         if (radius < 70)  {     
                             overlap = true;       // Clasts overlap!
                          }
                        }
                         // After 1000 tries the loop accepts the candidate and sets full, and no
                         // more clasts are placed for this run; full is reset below for the next
                         // run.
                         if (count >= 1000)  {  // Adjust 1000 to allow more clasts to "get in the way"
                                                // of a new clast.... 
                             overlap = false;      // Set overlap to false in order to get out of loop 
                             full = true;          // Set full to true to avoid testing every loop
                            }  }               
                          }               
                    }     
  // Make corners of "transformation" box             
       boxx[0] = 215; 
       boxy[0] = 165; 
       boxx[1] = 585;
       boxy[1] = 165;  
       boxx[2] = 585;
       boxy[2] = 535;   
       boxx[3] = 215;  
       boxy[3] = 535; 
     // Random distribution of phi and assignment of color
       for (l=0; l < numclasts; l++) {  
            // The starting angle, in whole degrees, is kept as radians in column 0 of phi.
            randphi = rand.nextInt(360);  // random angle in degrees, 0 to 359
            phi[l][0] = randphi*Math.PI/180;      
            // Colours follow 30-degree bands that repeat every 180 degrees, since an ellipse
            // turned by 180 degrees looks the same: 0 to 15, 166 to 195 and 346 to 359 all give
            // red, 16 to 45 and 196 to 225 give dark green, and so on.
            if ((0 <= randphi) && (randphi <=15))  {
                 ellipcolor[l] = Color.red;    }   
            else if ((15 < randphi) && (randphi <=45))   {
                 ellipcolor[l] = new Color(0, 128, 0);  }
            else if ((45 < randphi) && (randphi <=75))   {
                 ellipcolor[l] = Color.blue;   }          
            else if ((75 < randphi) && (randphi <=105))   {
                 ellipcolor[l] = Color.cyan;  }
            else if ((105 < randphi) && (randphi <=135))   {
                 ellipcolor[l] = new Color(128, 0, 128);  }
            else if ((135 < randphi) && (randphi <=165))   {
                 ellipcolor[l] = Color.black;   }
            else if ((165 < randphi) && (randphi <=195))   {
                 ellipcolor[l] = Color.red;    }         
            else if ((195 < randphi) && (randphi <=225))   {
                 ellipcolor[l] = new Color(0, 128, 0);  } 
            else if ((225 < randphi) && (randphi <=255))   {
                 ellipcolor[l] = Color.blue;    }         
            else if ((255 < randphi) && (randphi <=285))   {
                 ellipcolor[l] = Color.cyan;     }      
            else if ((285 < randphi) && (randphi <=315))   {
                 ellipcolor[l] = new Color(128, 0, 128);     }      
            else if ((315 < randphi) && (randphi <=345))   {
                 ellipcolor[l] = Color.black;    }      
            else if ((345 < randphi) && (randphi <=360))   {
                 ellipcolor[l] = Color.red;     }  
       }  
          // input is cleared before the dialog so that clicks cannot step the old deformation
          // while the new one is set up; the error flags start true so getInput shows its dialog
          // at least once.
          input = false;
          error1 = true;
          error2 = true;
          error3 = true;
          error4 = true;
          cancel = false;
          pressed = true;       
          overlap = true;
          full = false;
          getInput();
          repaint();  }
      if (ae.getSource() == abtButton) {
          URL url8 = getClass().getResource("/abtshearf.gif");  
          JOptionPane.showMessageDialog(null, "Shear Fabric 1.2.1\n\n" +
                "Simulates the formation of rock fabric under\nconditions of "     
                + "progressive general shear.\n\n" +     
                "Copyright \u00A9 2004-2005 Avery Q. Sample & Morgan Example.\n" +    
                "All rights reserved.",       
          "About", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(url8));   }  
      // Background and Help each open a chain of information dialogs; the Help button lives inside
      // the input dialog and is recreated on every pass of getInput.
      if (ae.getSource() == backButton) 
          backBox1();
      if (ae.getSource() == helpButton1) 
          helpBox1();
  }
 
  /**
   * Shows the parameter dialog until all four values are valid or the user cancels. If not
   * cancelled, it builds each clast's starting outline, computes the per-step matrix and its
   * inverse, and reports them.
   */
  public void getInput() {
    while (error1 == true || error2 == true || error3 == true || error4 == true)    {
      // Create text boxes so user can enter stuff
       JTextField kxField = new JTextField(kxInput, 1);
       JTextField gammaField = new JTextField(gammaInput, 1);
       JTextField stepsField = new JTextField(stepsInput, 1);
       JRadioButton quartz = new JRadioButton("Quartz (1.5:1)");
       JRadioButton feldspar = new JRadioButton("Feldspar (2:1)");   
       JRadioButton mica = new JRadioButton("Mica (10:1)");
       mica.setSelected(true);
       helpButton1 = new JButton("Help");
       helpButton1.addActionListener(this);  
       JPanel panelImg = new JPanel();
       panelImg.setLayout(new GridBagLayout());
       // Each panel below sets the shared gbc before adding, because addGB keeps every setting
       // except the grid position.
       gbc.gridwidth = 5;
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.CENTER;
       addGB(panelImg, helpButton1, 0, 0);
       JPanel panelDK = new JPanel();
       panelDK.setLayout(new GridBagLayout());
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       addGB(panelDK, new JLabel("kx ="), 0, 0);
       addGB(panelDK, kxField, 1, 0);
       addGB(panelDK, new JLabel(""), 2, 0);
       addGB(panelDK, new JLabel("Gamma ="), 3, 0);
       addGB(panelDK, gammaField, 4, 0);
       JPanel panelK = new JPanel();
       panelK.setLayout(new GridBagLayout());
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       addGB(panelK, new JLabel("     "), 0, 0);
       addGB(panelK, new JLabel("0"), 1, 0);
       addGB(panelK, new JLabel(""), 2, 0);
       addGB(panelK, new JLabel("                          ky ="), 3, 0);
       addGB(panelK, new JLabel("      1/kx"), 4, 0);
       JPanel panelLim = new JPanel();
       panelLim.setLayout(new GridBagLayout());
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.CENTER;
       gbc.gridwidth = 5;
       gbc.weightx = 1;
       addGB(panelLim, new JLabel("(0.5 \u2264 kx \u2264 2, 0 \u2264 Gamma \u2264 2)"), 0, 0);
       JPanel panelStp = new JPanel();
       panelStp.setLayout(new GridBagLayout());
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       addGB(panelStp, new JLabel("Steps ="), 0, 0);
       addGB(panelStp, stepsField, 1, 0);
       addGB(panelStp, new JLabel(""), 2, 0);
       gbc.gridwidth = 2;
       addGB(panelStp, new JLabel("(1 \u2264 Steps \u2264\u00A020)"),  3, 0);
       JPanel panelMin = new JPanel();
       panelMin.setLayout(new GridBagLayout());
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.CENTER;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       addGB(panelMin, new JLabel("Type of Clasts:"), 0, 0);
       JPanel panelRads = new JPanel();
       panelRads.setLayout(new GridBagLayout());
       gbc.anchor = GridBagConstraints.CENTER;
       gbc.fill = GridBagConstraints.HORIZONTAL;
       gbc.gridwidth = 1;
       gbc.weightx = 1;
       ButtonGroup rads = new ButtonGroup();
       rads.add(quartz);
       rads.add(feldspar);
       rads.add(mica);
       addGB(panelRads, quartz, 0, 0);
       addGB(panelRads, feldspar, 1, 0);
       addGB(panelRads, mica, 2, 0);
       // The panels are stacked in one modal message; the call blocks until OK, Cancel or the
       // close box is used.
       int selection = JOptionPane.showOptionDialog(null, new Object [] { panelImg, "\n",
                          panelDK, panelK, "\n", panelLim, "\n", panelStp, "\n", panelMin, 
                          panelRads }, "Input Deformation Parameters",
                          JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
                          null, null, null);
       // Tasks to accomplish when "OK" button is pressed
       if (selection == JOptionPane.OK_OPTION) {
          String kxEntered = kxField.getText();
          try   {
               // A parse failure sets ss1 to 0 so the range check that follows also rejects it;
               // Gamma and steps use -1 and 0 the same way.
               ss1 = Double.valueOf(kxEntered).doubleValue();  
          }
          catch (Exception numbervalue) {
               error1 = true;
               ss1 = 0;
               kxInput = "";  }
          if ((ss1 < 0.5) || (ss1 > 2)) {
               error1 = true;
               kxInput = "";  }     
          else   {
               error1 = false;
               kxInput = kxEntered;
               // ky is derived as 1/kx, so the product of the two stretches is 1: kx = 2 gives ky
               // = 0.5.
               ss2 = 1/ss1;  }
          String gammaEntered = gammaField.getText();
          try   {
               ss12 = Double.valueOf(gammaEntered).doubleValue();  
          }
          catch (Exception numbervalue) {
               error2 = true;
               ss12 = -1;      
               gammaInput = "";  }                 
          if ((ss12 < 0) || (ss12 > 2)) {          
               error2 = true;
               gammaInput = "";  }     
          else   {
               error2 = false;
               gammaInput = gammaEntered;  }  
          String stepsEntered = stepsField.getText();
          try   {
               steps = Integer.valueOf(stepsEntered).intValue();  
          }
          catch (Exception numbervalue) {
               error3 = true;
               steps = 0;      
               stepsInput = "";  }         
         if ((steps < 1) || (steps > 20)) {                     
               error3 = true;                                    
               stepsInput = "";  }           
          else   {                                                  
               error3 = false;                                     
               stepsInput = stepsEntered;  } 
          // Every clast gets a = 20 pixels and b = a / R, so a mica clast with R = 10 is 20 by 2
          // pixels.
          if (quartz.isSelected() == true) {
               for (l=0; l<numclasts; l++) {
                    ellipa[l] = 20;
                    ellipb[l] = ellipa[l]/1.5;
                    ellipR[l] = 1.5;      }
               error4 = false;   } 
          else if (feldspar.isSelected() == true) {
               for (l=0; l<numclasts; l++) {
                    ellipa[l] = 20;
                    ellipb[l] = ellipa[l]/2;
                    ellipR[l] = 2;      }
               error4 = false;   }        
          else if (mica.isSelected() == true) {
               for (l=0; l<numclasts; l++) {
                    ellipa[l] = 20;
                    ellipb[l] = ellipa[l]/10;
                    ellipR[l] = 10;      }
               error4 = false;   }    
          else    error4 = true;     }
       // Tasks to accomplish when closed via "Cancel" or "X"
       if (selection == JOptionPane.CANCEL_OPTION) {
               cancel = true;
               pressed = false;
               break;   }
       // CLOSED_OPTION is returned when the window's close button dismisses the dialog.
       if (selection == JOptionPane.CLOSED_OPTION) {
               cancel = true;
               pressed = false;
               break;   }                      
    }         

    if (cancel == false) {        
                  // Create ellipse points on x- and y-axes, to be transformed later
       for (m=0; m<numclasts; m++)  {
            for (l=0; l<360; l++)  {
               // Point l lies at l degrees on an ellipse whose axes run along x and y.
               ellipx[l][m] = ellipa[m]*Math.cos(l*Math.PI/180);
               ellipy[l][m] = ellipb[m]*Math.sin(l*Math.PI/180);
         // Transform ellipse points based on phi and center
               ellipxt[l][m] = ellipx[l][m]*Math.cos(Math.PI/2-phi[m][0]) + ellipy[l][m]*
                                        Math.sin(Math.PI/2-phi[m][0]);  
               ellipyt[l][m] = ellipy[l][m]*Math.cos(Math.PI/2-phi[m][0]) - ellipx[l][m]*
                                        Math.sin(Math.PI/2-phi[m][0]);
         // Make plottable ellipse points with proper center and angle of rotation
               ellipx[l][m] = ellipxt[l][m] + centx[m];
               ellipy[l][m] = ellipyt[l][m] + centy[m]; }   }   

    // Compute the individual components of the infinitesimal pure and simple 
    // shear deformation matrix. 
       if (ss1 == ss2)  {
          ss1 = ss1 + .0001;
          ss2 = ss2 - .0001;  }
       // Taking the steps-th root makes the increments multiply back to the full stretch: kx = 2
       // over 5 steps gives s11 = 2^(1/5) ≈ 1.1487 and s22 ≈ 0.8706.
       s11 = Math.pow(ss1,1.0/steps);  
       s22 = Math.pow(ss2,1.0/steps);  
     // Compute apparent shear strain due only to simple shear for a total shear 
     // strain added to the total stretch in the y direction.
       smallgamma = ss12*Math.log(ss1/ss2)/(ss1-ss2);    
     // Compute the simple shear component
       s12 = -1.0*(smallgamma/steps)*((s11-s22)/(Math.log(s11)-Math.log(s22)));  
     // Compute the individual components of the infinitesimal inverse deformation matrix
       i11 = 1/s11;
       i22 = 1/s22;
       i12 = -1*s12/(s11*s22);  
      String ksteps = stepsform.format(steps);
      String ks11 = numform2.format(s11);
      String ks12 = numform2.format(-s12);
      String ks22 = numform2.format(s22);
      JOptionPane.showMessageDialog(null, "Deformation will proceed through " + ksteps + 
                " increments.\nDuring each increment, the computer will multiply\nyour x "
                + "position by " + ks11 + " x and " + ks12 + " y and\nyour y position by 0.00 x "
                + "and " + ks22 + " y.\n\n"       
                + "Clasts will rotate according to the Jeffery model.\n"
                + "\nLeft-click anywhere in the window to step forward.\nRight-click anywhere in the "
                + "window to step backward.");
      // Only from here on do clicks take effect.
      input = true;   
      pressed = false;  }
 }   

  /**
   * Advances one increment when parameters exist and k is below steps. Each clast centre and box
   * corner is taken relative to (400, 350), multiplied by the step matrix and shifted back, then
   * jefferyForward turns the clasts; a point with y = 350 moves only along x.
   */
  public void transForward() {
    if (k < steps && input == true) {
      // k is raised first because jefferyForward reads phi at k - 1 and writes phi at k.
      k = k + 1;                      //keeps track of steps that have been completed
      for (l = 0; l < numclasts; l++) {
         // Calculate x,y positions relative to center of translation (400, 350)
             centxt[l] = centx[l]-400;
             centyt[l] = centy[l]-350;
         // Apply shear matrix to utilize combined pure/simple shearing
             centx[l] = s11*centxt[l] + s12*centyt[l] + 400;
             centy[l] = s22*centyt[l] + 350;
        }
      for (l = 0; l < 4; l++) {
        boxxt[l] = boxx[l]-400;
        boxyt[l] = boxy[l]-350;
        boxx[l] = s11*boxxt[l] + s12*boxyt[l] + 400;
        boxy[l] = s22*boxyt[l] + 350;  }
      jefferyForward();     }  
  }
 
  /**
   * Undoes one increment with the inverse matrix about the same point, then rebuilds outlines from
   * the angles already stored for the lowered k; at k = 0 or before input it does nothing.
   */
  public void transInverse() {          //inverse transformation
    if ((k > 0) && (input == true)) {
      k = k - 1;
      for (l = 0; l < numclasts; l++) {
             centxt[l] = centx[l]-400;
             centyt[l] = centy[l]-350;
             centx[l] = i11*centxt[l] + i12*centyt[l] + 400;
             centy[l] = i22*centyt[l] + 350;
         }
      for (l = 0; l < 4; l++) {
        boxxt[l] = boxx[l]-400;
        boxyt[l] = boxy[l]-350;
        boxx[l] = i11*boxxt[l] + i12*boxyt[l] + 400; 
        boxy[l] = i22*boxyt[l] + 350;  }
      jefferyInverse();  }
  }
  
  /**
   * Turns each clast by two terms: dphi1 = Gamma/steps × (R² cos²phi + sin²phi)/(R² + 1) and dphi2
   * = ln(s11) × (R² - 1) sin 2phi/(R² + 1). With R = 2, phi = 0, Gamma = 1 and 5 steps, dphi1 =
   * 0.2 × 4/5 = 0.16 rad and dphi2 = 0. Outlines are then rebuilt from the new angle and the
   * current centres.
   */
  public void jefferyForward() {   
     // Rotation rate depends on the orientation at the previous increment
     for (l = 0; l < numclasts; l++) {
          temp1[l] = Math.pow(ellipR[l],2)*Math.pow(Math.cos(phi[l][k-1]),2)+Math.pow(Math.sin(phi[l][k-1]),2);
          temp2[l] = (Math.pow(ellipR[l],2)-1)*Math.sin(2*phi[l][k-1]);
          dphi1[l] = (ss12/steps)*temp1[l]/(Math.pow(ellipR[l],2)+1);
          dphi2[l] = (Math.log(s11))*temp2[l]/(Math.pow(ellipR[l],2)+1);
          phi[l][k] = phi[l][k-1]+dphi1[l]+dphi2[l];  
         }
      // Outlines are recomputed from the unrotated ellipse each time rather than rotated step by
      // step, so rounding does not build up across steps.
      for (m=0; m<numclasts; m++)   {
            for (l=0; l<360; l++) {
               ellipx[l][m] = ellipa[m]*Math.cos(l*Math.PI/180);
               ellipy[l][m] = ellipb[m]*Math.sin(l*Math.PI/180);
               ellipxt[l][m] = ellipx[l][m]*Math.cos(Math.PI/2-phi[m][k]) + ellipy[l][m]*
                                        Math.sin(Math.PI/2-phi[m][k]);
               ellipyt[l][m] = ellipy[l][m]*Math.cos(Math.PI/2-phi[m][k]) - ellipx[l][m]*
                                        Math.sin(Math.PI/2-phi[m][k]);
               ellipx[l][m] = ellipxt[l][m] + centx[m];
               ellipy[l][m] = ellipyt[l][m] + centy[m];  }
        }
      
  }
   
  /**
   * Needs no rotation formula: jefferyForward has already stored phi for every k up to the
   * furthest step reached, so this only rebuilds outlines from phi at the lowered k and the moved
   * centres.
   */
  public void jefferyInverse() {    
      for (m=0; m<numclasts; m++)   {
            for (l=0; l<360; l++) {
               ellipx[l][m] = ellipa[m]*Math.cos(l*Math.PI/180);
               ellipy[l][m] = ellipb[m]*Math.sin(l*Math.PI/180);
               ellipxt[l][m] = ellipx[l][m]*Math.cos(Math.PI/2-phi[m][k]) + ellipy[l][m]*
                                     Math.sin(Math.PI/2-phi[m][k]);
               ellipyt[l][m] = ellipy[l][m]*Math.cos(Math.PI/2-phi[m][k]) - ellipx[l][m]*
                                     Math.sin(Math.PI/2-phi[m][k]);
               ellipx[l][m] = ellipxt[l][m] + centx[m];
               ellipy[l][m] = ellipyt[l][m] + centy[m];  }      
        }
      
  }
  /**
   * Shows help on the deformation matrix; the second button, More Info, returns NO_OPTION and
   * leads to a page on incremental strain, whose own More Info leads to a page on clast type.
   */
  public void helpBox1() {
     String [] options = {"OK", "More Info"}; 
     URL url6 = getClass().getResource("/defeqns2d.gif");  
     ImageIcon defEqns = new ImageIcon(url6);   
     URL url7 = getClass().getResource("/inceqns2d.gif");  
     ImageIcon incEqns = new ImageIcon(url7);   
     URL url8 = getClass().getResource("/clastvars.gif");  
     ImageIcon clastVars = new ImageIcon(url8);
     int a = JOptionPane.showOptionDialog(null, "The values entered in this window "
                    + "correspond to\npositions in the combined pure and simple shear\n"
                    + "deformation matrix, D. kx and ky are the stretch in\n"
                    + "the x- and y-directions, respectively. Capital\n" 
                    + "gamma is the effective shear strain due to the\n"
                    + "combination of simultaneous pure and simple shear,\n"
                    + "and can be calculated using the lower equation (in\n"
                    + "which small gamma is the finite tangential strain\n"
                    + "due exclusively to simple shear). Note that in the\n"
                    + "case of simple shear, the lower equation does not\n"
                    + "apply (capital gamma is replaced by small gamma).\n\n"
                    + "For more information, see Example, M. & Fossen, H.,\n"  
                    + "1993, Simultaneous pure shear and simple shear:\n"
                    + "the unifying deformation matrix, Tectonophysics\n"
                    + "217, p.267-283, or click the \"Background\" button in\n"  
                    + "the main program window.\n\n", "Help - The Deformation Matrix", 
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, defEqns, options, null);  
     // "More Info" is the second option
     switch  (a)  {
         // OK, or closing the dialog, falls through to default and ends the chain.
         case JOptionPane.NO_OPTION: int b = JOptionPane.showOptionDialog(null, 
                    "To the left is the incremental strain matrix used to\n"
                    + "break the finite deformation down into a number of\n"
                    + "steps, n. Note that the vagaries of matrix\n"
                    + "multiplication (see any linear algebra textbook)\n"
                    + "result in incremental pure shear being multiplicative\n"
                    + "while incremental simple shear is additive. Because\n"  
                    + "combination pure and simple shear is a little more\n"
                    + "complicated than pure or simple shear alone, the\n"
                    + "combined incremental pure and simple shear matrix\n"
                    + "is likewise quite complex in the off-diagonal term.\n\n"        
                    + "For more information, see Example, M. & Fossen, H.,\n"  
                    + "1993, Simultaneous pure shear and simple shear:\n"
                    + "the unifying deformation matrix, Tectonophysics\n"
                    + "217, p. 267-283, or click the \"Background\" button\n"  
                    + "in the main program window.\n\n", "Help - Incremental Strain", 
                    JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, incEqns, options, null);  
         switch  (b)  {
         case JOptionPane.NO_OPTION: JOptionPane.showMessageDialog(null, "Elliptical clasts are "
                 + "characterized by the lengths, in\npixels, of their major and minor axes (a and b,\n"
                 + "respectively) and the angle, in degrees, between the\ny-axis and their major axis "  
                 + "(phi).  Choosing a type\nof clast determines the aspect ratio (R = a / b) of the\n"
                 + "clast population that forms the shear fabric.  These\nvalues are representative of "
                 + "the average for each\nmineral.\n\nFor more information, click the \"Background\"\n" 
                 + "button in the main program window.\n\n", "Help - Clast Type", 
                    JOptionPane.INFORMATION_MESSAGE, clastVars);    
                  break;
         default:  break;   } 
         break;
         default:  break;     }       
  }
  
  /**
   * Runs the same three-level dialog chain as helpBox1, here for the scientific background, ending
   * in a photograph dialog.
   */
  public void backBox1() {
     String [] options = {"OK", "More Info"}; 
     URL url = getClass().getResource("/sfpic.jpg");  
     ImageIcon sfPic = new ImageIcon(url);  
     int a = JOptionPane.showOptionDialog(null, "This program simulates development of fabric\n"
                 + "during ductile deformation of a rock. In real rocks,\n"
                 + "rigid particles \u2013 such as large K-feldspar crystals in\n"
                 + "a granite \u2013 will both translate and rotate during\n"
                 + "deformation. The final orientation and distribution\n"
                 + "of the minerals determines the field fabric.\n"
                 + "Structural geologists are forced to interpret the\n"
                 + "kinematics from the fabrics, since it is not possible\n"  
                 + "to watch the fabric form. This program is a simple\n"  
                 + "attempt to watch these fabrics form by the\n"
                 + "simulation of combined translation and rotation of\n"  
                 + "rigid clasts.\n\nThe user must input the following: stretch (k = final\n"
                 + "length / original length) along the x-axis (kx),\n"
                 + "stretch along the y-axis (ky), shear strain Gamma,\n"
                 + "and the number of increments of deformation. See\n"
                 + "notes for the program Shear Box for more details.\n\n",
                 "Scientific Background", JOptionPane.YES_NO_OPTION, 
                 JOptionPane.INFORMATION_MESSAGE, null, options, null);  
     // "More Info" is the second option
     switch  (a)  {
         case JOptionPane.NO_OPTION: int b = JOptionPane.showOptionDialog(null, 
                 "The translation component of deformation, by itself,\n"
                 + "is illustrated in the Flow Lines program. All clasts\n"  
                 + "translate with the center point of the clast. During\n"
                 + "simple shear, movement is parallel to the x-axis.\n"
                 + "During pure shear, material particles follow\n"  
                 + "hyperbolic flow lines. Any combination results in\n"     
                 + "\"skewed\" hyperbolic flow lines.\n\n"  
                 + "The rotation component of deformation, by itself, is\n"
                 + "addressed in the Rotating Clasts program. The\n" 
                 + "Jeffrey model of clast rotation is assumed here.\n\n"  
                 + "The clasts are assumed to not interact with each other.\n\n",   
                 "Scientific Background", JOptionPane.YES_NO_OPTION, 
                 JOptionPane.INFORMATION_MESSAGE, null, options, null); 
         switch(b)   {
         case JOptionPane.NO_OPTION: JOptionPane.showMessageDialog(null, new Object[] { sfPic,
                 "\nPhotographic example of shear foliation in naturally deformed granite." +
                 "\nFoliation is defined by alignment of K-spar crystals.\n\n" +
                 "Photograph by Jamie Doe." },
                 "Scientific Background", JOptionPane.INFORMATION_MESSAGE, null); 
                  break;
         default:  break;   } 
         break;
         default:  break;
  }  
  }
  
  /**
   * Places comp at cell (gridx, gridy) of cont using the shared gbc; GridBagLayout copies the
   * constraints on add, so later changes to gbc do not move earlier components.
   */
  void addGB(Container cont, Component comp, int gridx, int gridy) {
     gbc.gridx = gridx;
     gbc.gridy = gridy;
     cont.add(comp, gbc);  

}}

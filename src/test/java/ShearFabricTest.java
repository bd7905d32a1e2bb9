/*
 * Launches the program through ShearFabric.main, finds its frame and drawing component, and drives
 * it as a user would: clicking buttons, filling dialog fields and dispatching mouse presses, then
 * checking the component's fields and an off-screen rendering. Most Swing access goes through
 * onEdt, which runs a Callable on the event dispatch thread and rethrows its exception on the test
 * thread. click posts doClick with invokeLater so that a modal dialog it opens cannot block the
 * test, and waitUntil and waitFor then poll every 50 ms, for up to ten seconds, for the expected
 * window or state. Each test gets a fresh program from start, and stop disposes every window
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the program as ShearFabric.main builds it, answering its dialogs on screen. */
public class ShearFabricTest {

  /**
   * Set anew in start for each test; comp is the first ShearComponent found inside frame.
   */
  Frame frame;
  ShearComponent comp;

  @Before
  public void start() throws Exception {
    ShearFabric.main(new String[0]);
    // Polls for the titled frame rather than assuming it is already showing when main returns.
    frame = (Frame) waitFor("Shear Fabric");
    comp = find(frame, ShearComponent.class).get(0);
  }

  @After
  public void stop() throws Exception {
    // Disposes every window, leftover dialogs included, so a later test's title search cannot
    // match a stale window.
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();  });
  }

  @Test
  public void startShowsWindowAxesAndLegend() throws Exception {
    assertEquals(800, frame.getWidth());
    assertEquals(720, frame.getHeight());
    assertFalse(frame.isResizable());
    button(comp, "New Deformation");
    button(comp, "Background");
    button(comp, "About");
    // The first paint comes before the legend image is loaded; the toolkit is then asked to load
    // colorImage at its own size (-1, -1), and the test waits for ALLBITS or ERROR so the second
    // paint draws it complete.
    paint();
    Toolkit tk = Toolkit.getDefaultToolkit();
    tk.prepareImage(comp.colorImage, -1, -1, null);
    waitUntil(() -> (tk.checkImage(comp.colorImage, -1, -1, null)
                     & (ImageObserver.ALLBITS | ImageObserver.ERROR)) != 0);
    BufferedImage img = paint();
    assertEquals(Color.black.getRGB(), img.getRGB(400, 200));
    assertEquals(Color.black.getRGB(), img.getRGB(100, 350));
    assertEquals(new Color(250, 250, 250).getRGB(), img.getRGB(45, 600));
    assertTrue(img.getRGB(60, 600) != new Color(250, 250, 250).getRGB());
  }

  @Test
  public void newDeformationPlacesClastsAndReportsMatrix() throws Exception {
    // The reported 1.15 and 0.87 agree with 2^(1/5) ≈ 1.149 and 2^(-1/5) ≈ 0.871, the
    // per-increment stretch for kx = 2 over 5 steps.
    String msg = deform("2", "1", "5", "Feldspar (2:1)");
    assertTrue(msg, msg.contains("through 5 increments"));
    assertTrue(msg, msg.contains("position by 1.15 x and 0.19 y"));
    assertTrue(msg, msg.contains("y position by 0.00 x and 0.87 y"));
    assertTrue(comp.input);
    assertEquals(0, comp.k);
    assertTrue(comp.numclasts > 1 && comp.numclasts <= 24);
    // A clast's colour follows its starting angle in 30-degree bands shifted by 14, wrapping every
    // 180 degrees; for example 50° gives (50 + 14) / 30 = 2, blue.
    Color[] bands = {Color.red, new Color(0, 128, 0), Color.blue, Color.cyan,
                     new Color(128, 0, 128), Color.black};
    for (int i = 0; i < comp.numclasts; i++) {
      assertEquals(2, comp.ellipR[i], 0);
      int deg = (int) Math.round(comp.phi[i][0] * 180 / Math.PI);
      assertEquals("angle " + deg, bands[((deg + 14) / 30) % 6], comp.ellipcolor[i]);
      // No two clast centres may lie closer than 70 pixels.
      for (int j = 0; j < i; j++)
        assertTrue(Math.hypot(comp.centx[i] - comp.centx[j], comp.centy[i] - comp.centy[j]) >= 70);
    }
    paint();
  }

  @Test
  public void invalidEntriesComeBackAndCancelOrCloseDrawNothing() throws Exception {
    click(button(comp, "New Deformation"));
    Window dialog = waitFor("Input Deformation Parameters");
    // "many" is not a number; the reopened dialog is expected to keep only the gamma entry and
    // blank the other two fields.
    fill(dialog, "3", "1", "many");
    click(button(dialog, "OK"));
    // waitForNew skips the first dialog object, so this returns the dialog shown again after
    // rejection.
    Window again = waitForNew("Input Deformation Parameters", dialog);
    List<JTextField> fields = find(again, JTextField.class);
    assertEquals("", fields.get(0).getText());
    assertEquals("1", fields.get(1).getText());
    assertEquals("", fields.get(2).getText());
    click(button(again, "Cancel"));
    waitUntil(() -> !comp.pressed);
    assertFalse(comp.input);
    click(button(comp, "New Deformation"));
    Window third = waitForNew("Input Deformation Parameters", again);
    // Closing through the window event instead of Cancel must leave input false in the same way.
    SwingUtilities.invokeLater(() ->
        third.dispatchEvent(new WindowEvent(third, WindowEvent.WINDOW_CLOSING)));
    waitUntil(() -> !comp.pressed);
    assertFalse(comp.input);
    paint();
  }

  @Test
  public void helpChainOpensFromInputDialog() throws Exception {
    click(button(comp, "New Deformation"));
    Window input = waitFor("Input Deformation Parameters");
    click(button(input, "Help"));
    Window page = waitFor("Help - The Deformation Matrix");
    assertNotNull(pane(page).getIcon());
    click(button(page, "More Info"));
    page = waitFor("Help - Incremental Strain");
    assertNotNull(pane(page).getIcon());
    click(button(page, "More Info"));
    page = waitFor("Help - Clast Type");
    assertNotNull(pane(page).getIcon());
    click(button(page, "OK"));
    waitUntil(() -> showing("Help - Clast Type") == null);
    click(button(input, "Help"));
    page = waitFor("Help - The Deformation Matrix");
    click(button(page, "OK"));
    waitUntil(() -> showing("Help - The Deformation Matrix") == null);
    // Gives a wrongly chained help page time to appear before asserting that it is absent and that
    // the input dialog is still up.
    Thread.sleep(300);
    assertEquals(null, showing("Help - Incremental Strain"));
    assertTrue(input.isShowing());
    click(button(input, "Cancel"));
    waitUntil(() -> !comp.pressed);
  }

  @Test
  public void leftClicksStepForwardUntilComplete() throws Exception {
    deform("2", "1", "5", "Feldspar (2:1)");
    double[] phi0 = new double[comp.numclasts];
    for (int i = 0; i < comp.numclasts; i++) phi0[i] = comp.phi[i][0];
    // Each left press at (300, 300) advances k by one increment.
    press(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(1, comp.k);
    for (int i = 0; i < comp.numclasts; i++) {
      // Jeffery rate for R = 2, Gamma = 1, kx = 2 over 5 increments
      double p = phi0[i], c = Math.cos(p), s = Math.sin(p);
      // For a clast starting at p = 0 this gives 0 + 0.2 · 4 / 5 = 0.16 rad after one increment.
      double expected = p + (1.0 / 5) * (4 * c * c + s * s) / 5
                          + (Math.log(2) / 5) * 3 * Math.sin(2 * p) / 5;
      assertEquals(expected, comp.phi[i][1], 1e-9);
      // Outline point 0 lies 20 pixels from the centre along the clast's angle; y is subtracted
      // because screen y grows downward.
      assertEquals(comp.centx[i] + 20 * Math.sin(expected), comp.ellipx[0][i], 1e-9);
      assertEquals(comp.centy[i] - 20 * Math.cos(expected), comp.ellipy[0][i], 1e-9);
    }
    for (int n = 0; n < 4; n++) press(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(5, comp.k);
    // Five increments add up to the finite matrix [[2, -1], [0, 0.5]] in screen coordinates.
    double[] bx = {215, 955, 585, -155}, by = {257.5, 257.5, 442.5, 442.5};
    for (int c = 0; c < 4; c++) {
      assertEquals(bx[c], comp.boxx[c], 1e-6);
      assertEquals(by[c], comp.boxy[c], 1e-6);
    }
    // At k = steps a further left press must change neither k nor any centre.
    double x = comp.centx[0], y = comp.centy[0];
    press(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(5, comp.k);
    assertEquals(x, comp.centx[0], 0);
    assertEquals(y, comp.centy[0], 0);
    paint();
  }

  @Test
  public void rightAndCtrlClicksStepBack() throws Exception {
    deform("0.5", "2", "4", "Quartz (1.5:1)");
    // Snapshots taken at k = 0, so that stepping forward twice and back twice can be checked
    // against them; ellipx[90] samples an outline point other than the first.
    double[] cx = comp.centx.clone(), cy = comp.centy.clone();
    double[] bx = comp.boxx.clone(), by = comp.boxy.clone();
    double[] ex = new double[comp.numclasts];
    for (int i = 0; i < comp.numclasts; i++) ex[i] = comp.ellipx[90][i];
    press(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    press(InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(2, comp.k);
    // A right press (popup trigger set by press) steps back one increment, and so does a Ctrl left
    // press.
    press(InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
    assertEquals(1, comp.k);
    press(InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
    assertEquals(0, comp.k);
    for (int i = 0; i < comp.numclasts; i++) {
      assertEquals(cx[i], comp.centx[i], 1e-9);
      assertEquals(cy[i], comp.centy[i], 1e-9);
      assertEquals(ex[i], comp.ellipx[90][i], 1e-9);
    }
    for (int c = 0; c < 4; c++) {
      assertEquals(bx[c], comp.boxx[c], 1e-9);
      assertEquals(by[c], comp.boxy[c], 1e-9);
    }
    // At k = 0 stepping back is a no-op.
    press(InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
    assertEquals(0, comp.k);
    assertEquals(cx[0], comp.centx[0], 1e-9);
  }

  @Test
  public void aboutShowsVersionAndIcon() throws Exception {
    click(button(comp, "About"));
    Window about = waitFor("About");
    JOptionPane pane = pane(about);
    assertTrue(((String) pane.getMessage()).startsWith("Shear Fabric 1.2.1"));
    Icon icon = pane.getIcon();
    assertTrue(icon.getIconWidth() > 0);
    click(button(about, "OK"));
    waitUntil(() -> !about.isShowing());
  }

  @Test
  public void backgroundLeadsToPhotoPage() throws Exception {
    click(button(comp, "Background"));
    Window page = waitFor("Scientific Background");
    assertTrue(((String) pane(page).getMessage()).startsWith("This program simulates"));
    click(button(page, "More Info"));
    page = waitForNew("Scientific Background", page);
    assertTrue(((String) pane(page).getMessage()).contains("translation component"));
    click(button(page, "More Info"));
    page = waitForNew("Scientific Background", page);
    Object[] photo = (Object[]) pane(page).getMessage();
    assertTrue(((Icon) photo[0]).getIconWidth() > 0);
    assertTrue(((String) photo[1]).contains("Photographic example of shear foliation"));
    click(button(page, "OK"));
  }

  /** Answers the input dialog and the matrix message that follows; returns that message. */
  String deform(String kx, String gamma, String steps, String type) throws Exception {
    // Clicks New Deformation, fills the three fields, selects the radio button whose label equals
    // type, confirms, then reads and dismisses the "Message" dialog that follows.
    click(button(comp, "New Deformation"));
    Window dialog = waitFor("Input Deformation Parameters");
    fill(dialog, kx, gamma, steps);
    onEdt(() -> {
      for (JRadioButton r : find(dialog, JRadioButton.class))
        if (r.getText().equals(type)) r.setSelected(true);
      return null; });
    click(button(dialog, "OK"));
    Window message = waitFor("Message");
    String text = (String) pane(message).getMessage();
    click(button(message, "OK"));
    // Returns only once the component reports finished input and is no longer in its pressed
    // state, so callers can read its fields directly.
    waitUntil(() -> comp.input && !comp.pressed);
    return text;
  }

  /**
   * Field order inside the dialog is taken to be kx, gamma, steps.
   */
  void fill(Window dialog, String kx, String gamma, String steps) throws Exception {
    onEdt(() -> {
      List<JTextField> fields = find(dialog, JTextField.class);
      fields.get(0).setText(kx);
      fields.get(1).setText(gamma);
      fields.get(2).setText(steps);
      return null; });
  }

  /**
   * Dispatching on the event thread delivers the press to listeners synchronously, so comp's state
   * is updated when this returns; popupTrigger is true only for BUTTON3.
   */
  void press(int modifiers, int button) throws Exception {
    onEdt(() -> {
      comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          modifiers, 300, 300, 1, button == MouseEvent.BUTTON3, button));
      return null; });
  }

  /**
   * Renders straight into an 800×700 RGB image through paintComponent, without needing the
   * component on screen.
   */
  BufferedImage paint() throws Exception {
    return onEdt(() -> {
      BufferedImage img = new BufferedImage(800, 700, BufferedImage.TYPE_INT_RGB);
      comp.paintComponent(img.getGraphics());
      return img; });
  }

  static JOptionPane pane(Window w) throws Exception {
    return onEdt(() -> find(w, JOptionPane.class).get(0));
  }

  /**
   * Returns the first JButton, depth-first, whose text matches; the AssertionError leaves
   * invokeAndWait wrapped in an InvocationTargetException.
   */
  static JButton button(Container root, String text) throws Exception {
    return onEdt(() -> {
      for (JButton b : find(root, JButton.class))
        if (text.equals(b.getText())) return b;
      throw new AssertionError("no button " + text); });
  }

  static void click(AbstractButton b) {
    // invokeLater rather than invokeAndWait, because doClick does not return while a modal dialog
    // it opens is showing.
    SwingUtilities.invokeLater(b::doClick);
  }

  /**
   * Recursive depth-first search beneath root, root itself excluded; every Swing component is a
   * Container, so nested panes are searched too.
   */
  static <T> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) found.add(type.cast(c));
      if (c instanceof Container) found.addAll(find((Container) c, type));
    }
    return found;
  }

  /**
   * Only Dialog and Frame titles are read; other windows get null and never match, and the first
   * showing match wins.
   */
  static Window showing(String title) {
    for (Window w : Window.getWindows()) {
      String t = w instanceof Dialog ? ((Dialog) w).getTitle()
               : w instanceof Frame ? ((Frame) w).getTitle() : null;
      if (w.isShowing() && title.equals(t)) return w;
    }
    return null;
  }

  static Window waitFor(String title) throws Exception {
    return waitForNew(title, null);
  }

  static Window waitForNew(String title, Window old) throws Exception {
    AtomicReference<Window> found = new AtomicReference<>();
    waitUntil(() -> {
      Window w = showing(title);
      // A match that is the old window counts as not found, so polling continues until a different
      // window with that title shows.
      found.set(w == old ? null : w);
      return found.get() != null; });
    return found.get();
  }

  static void waitUntil(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    // The condition runs on the event thread; after 10 seconds the test fails with "timed out".
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(50);
    }
  }

  /**
   * Must be called off the event thread, since invokeAndWait throws an Error there; checked and
   * runtime exceptions from call are rethrown to the caller.
   */
  static <T> T onEdt(Callable<T> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> error = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try { result.set(call.call()); } catch (Exception e) { error.set(e); }  });
    if (error.get() != null) throw error.get();
    return result.get();
  }
}

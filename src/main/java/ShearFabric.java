/*
 * Shows a ShearComponent filling one window; closing the window ends the program.
 */
import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

public class ShearFabric {
	public static void main(String[] args) {
		JFrame frame = new JFrame("Shear Fabric");
		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new ShearComponent(), BorderLayout.CENTER);
		frame.setSize(800, 720);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		// Resizing is locked after showing, keeping the 800 by 720 size.
		frame.setResizable(false);
	}
}

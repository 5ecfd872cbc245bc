/* Part of the stand-in installer host (not served): the host's own model and driver of the plug-ins. */
package dcplanner.installer;

import com.ibm.cic.agent.ui.extensions.CustomPanel;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The host's wizard window: a title and message area over the current page, with Back and Next. The pages are
 * made as the host makes them (createControl for all, then per page shouldSkip, setInitialData when shown, and
 * performFinish at the end). A user is played from steps: type a value into the n-th text field of the page, or
 * press a button by its label; dialogs that open are read, saved as a picture and closed.
 */
public class Gui {
	/** A page and the user's steps on it: {"type", index, value} or {"press", label}. */
	public static final class Page {
		final String m_className;
		final String[][] m_steps;

		public Page(String className, String[]... steps) {
			m_className = className;
			m_steps = steps;
		}
	}

	private final Session m_session;
	private final PrintStream m_out;
	private final File m_pictures;
	private Display m_display;
	private Shell m_shell;
	private Label m_title;
	private Label m_message;
	private Button m_next;
	private static int s_pictureCount;

	public Gui(Session session, PrintStream out, File pictures) {
		m_session = session;
		m_out = out;
		m_pictures = pictures;
		pictures.mkdirs();
	}

	public void run(Page... pages) {
		m_session.getAgent().setSession(m_session);
		m_display = Display.getDefault();
		m_shell = new Shell(m_display);
		m_shell.setText("Installer");
		m_shell.setLayout(new GridLayout(2, false));
		m_title = new Label(m_shell, SWT.NONE);
		m_title.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		m_message = new Label(m_shell, SWT.WRAP);
		m_message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		Composite stack = new Composite(m_shell, SWT.BORDER);
		StackLayout stackLayout = new StackLayout();
		stack.setLayout(stackLayout);
		stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The Back button gets no listener, so pressing it never returns to an earlier page,
		// unlike the host's wizard, whose Back shows the previous page again.
		new Button(m_shell, SWT.PUSH).setText("< Back");
		m_next = new Button(m_shell, SWT.PUSH);
		m_next.setText("Next >");
		m_shell.setSize(720, 480);
		m_shell.open();

		List<CustomPanel> panels = new ArrayList<CustomPanel>();
		List<Composite> holders = new ArrayList<Composite>();
		for (Page page : pages) {
			final CustomPanel panel = (CustomPanel) Installer.newInstance(page.m_className);
			panel.setCustomPanelData(m_session);
			Composite holder = new Composite(stack, SWT.NONE);
			holder.setLayout(new GridLayout(1, false));
			panel.createControl(holder);
			panel.setChangeListener(new Runnable() {
				public void run() {
					refresh(panel);
				}
			});
			panels.add(panel);
			holders.add(holder);
		}
		List<CustomPanel> shown = new ArrayList<CustomPanel>();
		for (int i = 0; i < pages.length; i++) {
			CustomPanel panel = panels.get(i);
			if (panel.shouldSkip()) {
				m_out.println("  page " + panel.getName() + ": skipped");
				continue;
			}
			shown.add(panel);
			stackLayout.topControl = holders.get(i);
			stack.layout(true, true);
			refresh(panel);
			m_out.println("  page " + panel.getName() + ": shown");
			panel.setInitialData();
			settle();
			report(panel, "initial data");
			for (String[] step : pages[i].m_steps) {
				if ("type".equals(step[0])) {
					Text text = texts(panel.getControl(), new ArrayList<Text>()).get(Integer.parseInt(step[1]));
					text.setText(step[2]);
					settle();
					report(panel, "typed '" + ((text.getStyle() & SWT.PASSWORD) != 0 ? "***" : step[2]) + "'");
				} else {
					press(panel, step[1]);
				}
			}
			// The loop goes on to the next page whatever this reports, so a page left incomplete
			// does not hold the walk back, unlike the host's wizard, where a disabled Next keeps
			// the user on the page.
			m_out.println("    Next is " + (panel.isPageComplete() ? "enabled" : "disabled"));
		}
		for (CustomPanel panel : shown) {
			m_out.println("  page " + panel.getName() + ": finish " + panel.performFinish(null).getMessage());
		}
		m_shell.close();
		settle();
	}

	private void refresh(CustomPanel panel) {
		if (m_shell.isDisposed()) {
			return;
		}
		m_title.setText(panel.getName());
		m_message.setText(panel.getErrorMessage() != null ? "Error: " + panel.getErrorMessage()
				: panel.getMessage() == null ? "" : panel.getMessage());
		m_next.setEnabled(panel.isPageComplete());
		m_shell.layout(true, true);
	}

	private void report(CustomPanel panel, String what) {
		m_out.println("    " + what + " -> " + (panel.getErrorMessage() != null ? "error: " + panel.getErrorMessage()
				: "message: " + panel.getMessage()) + (panel.isPageComplete() ? " (complete)" : ""));
		picture(m_shell);
	}

	private void press(CustomPanel panel, String label) {
		Button button = button(panel.getControl(), label);
		if (button == null || !button.isEnabled()) {
			m_out.println("    button '" + label + "' is " + (button == null ? "missing" : "disabled"));
			return;
		}
		final boolean[] pressing = { true };
		m_display.timerExec(700, new Runnable() {
			public void run() {
				for (Shell shell : m_display.getShells()) {
					if (shell != m_shell && shell.isVisible() && !(shell.getData() instanceof ProgressMonitorDialog)) {
						m_out.println("    dialog '" + shell.getText() + "': " + labels(shell, new StringBuilder()));
						picture(shell);
						if (shell.getData() instanceof Window) {
							((Window) shell.getData()).close();
						} else {
							shell.close();
						}
					}
				}
				if (pressing[0]) {
					m_display.timerExec(700, this);
				}
			}
		});
		button.notifyListeners(SWT.Selection, null);
		pressing[0] = false;
		settle();
		report(panel, "pressed '" + label + "'");
	}

	/** Runs the event loop until nothing has happened for a while (background work posts its results to it). */
	private void settle() {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 1500) {
			if (m_display.readAndDispatch()) {
				quietSince = System.currentTimeMillis();
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private static List<Text> texts(Control control, List<Text> found) {
		if (control instanceof Text && (control.getStyle() & SWT.READ_ONLY) == 0) {
			found.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts(child, found);
			}
		}
		return found;
	}

	private static Button button(Control control, String label) {
		if (control instanceof Button && label.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button button = button(child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	private static StringBuilder labels(Control control, StringBuilder text) {
		if (control instanceof Label && ((Label) control).getText().length() > 0) {
			text.append(((Label) control).getText().replace('\n', ' ')).append(' ');
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				labels(child, text);
			}
		}
		return text;
	}

	/** Saves what the window shows on the screen as a PNG picture. */
	private void picture(Shell shell) {
		Rectangle bounds = shell.getBounds();
		Image image = new Image(m_display, bounds.width, bounds.height);
		GC gc = new GC(m_display);
		gc.copyArea(image, bounds.x, bounds.y);
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		File file = new File(m_pictures, String.format("%02d-%s.png", ++s_pictureCount,
				shell == m_shell ? m_title.getText().replaceAll("\\W+", "_") : "dialog"));
		loader.save(file.getPath(), SWT.IMAGE_PNG);
		image.dispose();
	}
}

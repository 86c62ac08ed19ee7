/*
 * Shows an about box for the application. The constructor gathers the name, icon, version, build
 * number and a formatted build date from constants and the application singleton. createDialogArea
 * lays these out with several derived fonts above a block of credits text. The shell title comes
 * from the app name, and createButton limits the button bar to OK. Each font created here is freed
 * by one shared dispose listener when the control showing it is disposed.
 */
package agenda.ui.swt.windows;

import agenda.AgendaConstants;

import cc.thingamajig.swt.controller.Application;

import java.text.DateFormat;
import java.text.ParseException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog
{
    private Image appIcon;
    private String companyName;
    private String appName;
    private String appVersion;
    private String buildDate;
    private String buildNumber;

    public AboutDialog(Shell shell)
    {
        super(shell);

        Application application = Application.getInstance();

        this.companyName = "Widgetworks";
        this.appName = AgendaConstants.appName;
        this.appIcon = application.getIcon();
        this.appVersion = AgendaConstants.appVersion;
        this.buildNumber = AgendaConstants.buildNumber;

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

        String dateString = AgendaConstants.buildDate;

        try
        {
            // Round-trips the build date through the default locale's long date format. Parsing
            // succeeds only if the constant already fits that format; a string in any other form
            // raises ParseException.
            this.buildDate = dateFormat.format(dateFormat.parse(dateString));
        }
        catch (ParseException e)
        {
            // A build date that cannot be parsed is shown exactly as stored.
            this.buildDate = dateString;
        }
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("About " + this.appName);
    }

    /**
     * Only the OK id gets a real button; any other id, such as Cancel, returns null, so no other
     * button is made.
     */
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
    {
        if (id == IDialogConstants.OK_ID)
        {
            return super.createButton(parent, id, label, defaultButton);
        }

        return null;
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite dialogArea = (Composite)super.createDialogArea(parent);
        dialogArea.setLayout(new GridLayout(1, false));

        Display display = dialogArea.getDisplay();
        // Only the first FontData of the system font is used. It is changed in place before each
        // new Font, so the height and style set just before each constructor decide that font, and
        // the order of these steps matters.
        FontData fontData = display.getSystemFont().getFontData()[0];
        // Each font made below is disposed of with the control that shows it.
        DisposeListener fontDisposer = new DisposeListener()
        {
            // Disposes whatever font the control holds at disposal time, so it is attached only to
            // controls given a font made in this method. buildNumberLabel keeps its default font
            // and gets no listener.
            public void widgetDisposed(DisposeEvent e)
            {
                ((Control) e.widget).getFont().dispose();
            }
        };

        //Standard Information panel
        Composite composite = new Composite(dialogArea, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Two columns: the icon on the left and the stacked title lines on the right.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 0;
        composite.setLayout(gridLayout);

        //Icon
        Label logoLabel = new Label(composite, SWT.NONE);
        logoLabel.setImage(this.appIcon);
        logoLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        //Titles
        composite = new Composite(composite, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        composite.setLayout(gridLayout);

        // The company line uses the system font at 14 points in italics.
        fontData.setHeight(14);
        fontData.setStyle(SWT.ITALIC);

        Font companyNameFont = new Font(display, fontData);

        Label companyNameLabel = new Label(composite, SWT.NONE);
        companyNameLabel.setText(" " + this.companyName + " presents ");
        companyNameLabel.setFont(companyNameFont);
        companyNameLabel.addDisposeListener(fontDisposer);
        companyNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        Font appNameFont;

        try
        {
            // A named font is tried first; if creating it throws SWTError, the catch falls back to
            // the system font data at 32 points bold.
            appNameFont = new Font(display, "Black Chancery", 32, SWT.BOLD);
        }
        catch (SWTError e)
        {
            fontData.setHeight(32);
            fontData.setStyle(SWT.BOLD);
            appNameFont = new Font(display, fontData);
        }

        Label appNameLabel = new Label(composite, SWT.CENTER);
        appNameLabel.setText(" " + this.appName + " ");
        appNameLabel.setFont(appNameFont);
        appNameLabel.addDisposeListener(fontDisposer);
        appNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));

        Label separator = new Label(dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The style must be reset here because fontData is still italic after the named-font path,
        // or bold after the fallback.
        fontData.setHeight(11);
        fontData.setStyle(SWT.NONE);

        Font font = new Font(display, fontData);
        Label versionLabel = new Label(dialogArea, SWT.NONE);
        versionLabel.setText("Version " + this.appVersion + " \u2014 " + this.buildDate);
        versionLabel.setFont(font);
        versionLabel.addDisposeListener(fontDisposer);
        versionLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        Label buildNumberLabel = new Label(dialogArea, SWT.NONE);
        buildNumberLabel.setText("Build number " + this.buildNumber);
        buildNumberLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        separator = new Label(dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //Credits panel
        fontData.setHeight(10);
        fontData.setStyle(SWT.NONE);
        font = new Font(display, fontData);

        // Matching the selection colours to the normal colours hides any highlight, and removing
        // the caret leaves no cursor, so the credits read like a plain label.
        StyledText infoText = new StyledText(dialogArea, SWT.NONE);
        infoText.setFont(font);
        infoText.addDisposeListener(fontDisposer);
        infoText.setBackground(dialogArea.getBackground());
        infoText.setForeground(dialogArea.getForeground());
        infoText.setSelectionBackground(infoText.getBackground());
        infoText.setSelectionForeground(infoText.getForeground());
        infoText.setCaret(null);
        infoText.setText("\nConceived, designed, and written by Alex Sample.\n\n"
            + "Written in 99% pure Java.\n"
            + "Relational database: HSQLDB\n"
            + "Database-to-object mapping software: OJB by Apache\n"
            + "Windowing toolkit: SWT/JFace by the Eclipse Project\n\n"
            + "Copyright \u00a9 2003 Alex Sample");

        // JFace places this area above the button bar.
        return dialogArea;
    }
}

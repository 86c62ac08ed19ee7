/*
 * Builds the license editor in a shell, fills it from a license, and reads each field through the
 * label placed before it. A read-only editor shows the values and clears them for a null license.
 * An editable one writes changed text back into the license, leaves its digest valid, and rejects
 * text that is not a number.
 */
package agenda.ui.swt.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agenda.model.LicenseProperties;
import agenda.model.LicensePropertiesTest;
import agenda.model.LicenseType;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseEditorTest
{
    private Shell shell;
    /**
     * One editor per test; each test makes its control with the editable flag it needs.
     */
    private LicenseEditor editor = new LicenseEditor();
    private Group group;

    @Before
    public void createShell()
    {
        shell = new Shell(Display.getDefault());
    }

    @After
    public void disposeShell()
    {
        shell.dispose();
    }

    /**
     * The field that follows the label with that text.
     */
    private Control field(String label)
    {
        Control[] children = group.getChildren();
        // Stops one short of the end so that children[i + 1] exists; an absent label, or one with
        // no field after it, throws.
        for (int i = 0; i < children.length - 1; i++) {
            if (children[i] instanceof Label && ((Label) children[i]).getText().equals(label)) {
                return children[i + 1];
            }
        }
        throw new IllegalArgumentException(label);
    }

    private String text(String label)
    {
        Control field = field(label);
        // Editable fields are Text and read-only ones are Label; any other kind of control fails
        // the cast.
        return field instanceof Text ? ((Text) field).getText() : ((Label) field).getText();
    }

    @Test
    public void showsALicenseReadOnlyAndClearsForNone() throws Exception
    {
        group = (Group) editor.createControl(shell, false);
        LicenseProperties license = LicensePropertiesTest.filledLicense();
        editor.updateEditor(license);

        Combo type = (Combo) field("License type");
        // The test expects the combo's selection index to equal the type's value.
        assertEquals(LicenseType.Professional.getValue(), type.getSelectionIndex());
        assertEquals("1234", text("Serial number:"));
        assertEquals("Sample", text("Last name:"));
        assertEquals("5", text("Max users:"));
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(license.getCreated()), text("Created:"));
        assertTrue(field("Last name:") instanceof Label);

        editor.updateEditor(null);
        assertEquals("", text("Serial number:"));
        assertEquals("", text("Last name:"));
        assertEquals("", text("Email:"));
        assertEquals("none", text("Created:"));
    }

    @Test
    public void copiesTheEditedFieldsBackWithAValidDigest() throws Exception
    {
        group = (Group) editor.createControl(shell, true);
        LicenseProperties license = LicensePropertiesTest.filledLicense();
        editor.updateEditor(license);
        ((Text) field("Last name:")).setText("Other");
        ((Text) field("Max users:")).setText("7");
        // Only the last name and max users were edited. The unchanged serial number and the valid
        // digest show that updateLicense keeps the other fields and leaves the digest matching the
        // new values.
        editor.updateLicense(license);

        assertEquals("Other", license.getOwnerLastName());
        assertEquals(7, license.getMaxUsers());
        assertEquals(1234, license.getSerialNumber());
        assertTrue(license.isDigestValid());

        ((Text) field("Max users:")).setText("many");
        try {
            editor.updateLicense(license);
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}

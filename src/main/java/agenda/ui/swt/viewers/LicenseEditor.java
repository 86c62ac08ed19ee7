/*
 * Builds an SWT group of labelled fields for viewing or editing license data, and copies values
 * between those fields and an ILicenseData object. createControl must run first: it lays every
 * field out on a 12-column grid and fills the field references that updateEditor and updateLicense
 * use. Each value sits behind a small wrapper that hides whether it is shown by an editable Text,
 * a DateChooser or a read-only bordered Label. updateEditor fills the fields from a license or
 * blanks them on null, and updateLicense writes the values back and refreshes the digest.
 */
package agenda.ui.swt.viewers;

import agenda.model.ILicenseData;
import agenda.model.LicenseType;

import cc.thingamajig.swt.widgets.DateChooser;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseEditor {

    /**
     * Grid width shared by every row; createTextLine divides it among the labels and fields of a
     * row so each row fills exactly these columns.
     */
    private static int COLUMNS = 12;
    
    private TextField appVersion;
    private DateField created;
    /**
     * Long date style for the current locale, used only when a date is shown in a read-only label.
     */
    private DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);
    private TextField digest;
    private Group group;
    private Combo licenseType;
    private TextField maxUsers;
    private TextField operatingSystem;
    private TextField ownerCity;
    private TextField ownerCompany;
    private TextField ownerCountry;
    private TextField ownerEmail;
    private TextField ownerFirstName;
    private TextField ownerLastName;
    private TextField ownerMiddleName;
    private TextField ownerPhone;
    private TextField ownerPostalCode;
    private TextField ownerState;
    private TextField ownerStreet1;
    private TextField ownerStreet2;
    private TextField serialNumber;

    public Control createControl(Composite parent, boolean editable) {
        // Columns are not forced to equal width, so label columns can stay narrow while fields
        // take the spare space.
        GridLayout layout = new GridLayout(COLUMNS, false);
        group = new Group(parent, SWT.NONE);
        group.setLayout(layout);
        group.setText("License");

        // create a license type field
        Label item = new Label(group, SWT.NONE);
        item.setText("License type");
        // The read-only style limits the combo to the names from LicenseType.getNames, with no
        // free text; when editable is false it is also disabled so the selection cannot change.
        licenseType = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        licenseType.setItems(LicenseType.getNames());
        licenseType.setEnabled(editable);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = COLUMNS - 1;
        licenseType.setLayoutData(gridData);

        // create serial number and digest fields
        // these fields are never editable by the user
        TextField[] f = createTextLine(new String[] { "Serial number", "Digest" }, false);
        serialNumber = f[0];
        digest = f[1];

        // create an owner line (first name, middle name, last name)
        f = createTextLine(new String[] { "First name", "Middle name", "Last name" }, editable);
        ownerFirstName = f[0];
        ownerMiddleName = f[1];
        ownerLastName = f[2];

        // owner company field
        ownerCompany = createTextLine("Company", editable);

        // owner address lines
        ownerStreet1 = createTextLine("Street1", editable);
        ownerStreet2 = createTextLine("Street2", editable);
        f = createTextLine(new String[] { "City", "State" }, editable);
        ownerCity = f[0];
        ownerState = f[1];
        f = createTextLine(new String[] { "Postal Code", "Country" }, editable);
        ownerPostalCode = f[0];
        ownerCountry = f[1];

        // owner phone, and email address
        f = createTextLine(new String[] { "Phone", "Email" }, editable);
        ownerPhone = f[0];
        ownerEmail = f[1];

        // application version, os, max users
        f = createTextLine(new String[] { "App version", "OS", "Max users" }, editable);
        appVersion = f[0];
        operatingSystem = f[1];
        maxUsers = f[2];

        // creation date
        // created field is never editable by the user
        created = createDateLine("Created", false);

        return getControl();
    }

    /**
     * Read-only value display: a bordered label painted in the group's own colors, so it looks
     * like a field but cannot be typed into.
     */
    private Label createDataLabel() {
        Label dataLabel = new Label(group, SWT.BORDER);
        dataLabel.setBackground(group.getBackground());
        dataLabel.setForeground(group.getForeground());
        return dataLabel;
    }

    /**
     * Builds one date row: when editable, a DateChooser inside a titled group spanning all 12
     * columns, with the name as the group title instead of a separate label; otherwise a name
     * label plus a data label over the other 11 columns.
     */
    private DateField createDateLine(String name, boolean editable) {
        Control control = null;
        DateField field = null;
        GridData gridData;
        if (editable) {
            gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            gridData.horizontalSpan = COLUMNS;
            Group dateGroup = new Group(group, SWT.NONE);
            dateGroup.setText(name);
            dateGroup.setLayout(new RowLayout());
            dateGroup.setLayoutData(gridData);
            control = new DateChooser(dateGroup, SWT.NONE);
            field = new DateField(control);
        } else {
            Label label = new Label(group, SWT.NONE);
            label.setText(name + ":");
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = COLUMNS - 1;
            control = createDataLabel();
            control.setLayoutData(gridData);
            field = new DateField(control);
        }
        return field;
    }

    /**
     * Convenience form for a row with a single field, which spans the 11 columns after its label.
     */
    private TextField createTextLine(String name, boolean editable) {
        TextField[] c = createTextLine(new String[] { name }, editable);
        return c[0];
    }

    /**
     * Lays out one row of label and field pairs. Each label takes one column and each field gets
     * (COLUMNS - n) / n columns for n names: two names give 5 each (2 × (1 + 5) = 12), three give
     * 3 each (3 × (1 + 3) = 12). Integer division drops any remainder, so a count that does not
     * divide evenly leaves the row short; names must be non-empty since the span is divided by its
     * length.
     */
    private TextField[] createTextLine(String[] names, boolean editable) {
        int perCol = (COLUMNS - names.length) / names.length;
        TextField[] controls = new TextField[names.length];
        for (int i = 0; i < names.length; ++i) {
            Label label = new Label(group, SWT.NONE);
            label.setText(names[i] + ":");
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = perCol;
            Control control;
            // Editable rows get a bordered Text, others a data label; TextField hides the
            // difference from callers.
            if (editable) {
                control = new Text(group, SWT.BORDER);
            } else {
                control = createDataLabel();
            }
            control.setLayoutData(gridData);
            controls[i] = new TextField(control);
        }
        return controls;
    }

    public Control getControl() {
        return group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Copies a license into the fields, or clears them all when license is null. Serial number and
     * max users become text through String.valueOf so updateLicense can parse them back.
     */
    public void updateEditor(ILicenseData license) {
        if (license != null) {
            serialNumber.setText(String.valueOf(license.getSerialNumber()));
            digest.setText(license.getDigest());
            appVersion.setText(license.getAppVersion());
            try {
                created.setDate(license.getCreated());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Selects the combo entry at the index given by the type's value, so it relies on that
            // value matching the entry's position in LicenseType.getNames.
            licenseType.select(license.getType().getValue());
            maxUsers.setText(String.valueOf(license.getMaxUsers()));
            operatingSystem.setText(license.getOperatingSystem());
            ownerCity.setText(license.getOwnerCity());
            ownerCompany.setText(license.getOwnerCompany());
            ownerCountry.setText(license.getOwnerCountry());
            ownerEmail.setText(license.getOwnerEmail());
            ownerFirstName.setText(license.getOwnerFirstName());
            ownerMiddleName.setText(license.getOwnerMiddleName());
            ownerLastName.setText(license.getOwnerLastName());
            ownerPhone.setText(license.getOwnerPhone());
            ownerPostalCode.setText(license.getOwnerPostalCode());
            ownerState.setText(license.getOwnerState());
            ownerStreet1.setText(license.getOwnerStreet1());
            ownerStreet2.setText(license.getOwnerStreet2());
        } else {
            serialNumber.setText("");
            digest.setText("");
            appVersion.setText("");
            created.setDate(null);
            licenseType.setText("");
            maxUsers.setText("");
            operatingSystem.setText("");
            ownerCity.setText("");
            ownerCompany.setText("");
            ownerCountry.setText("");
            ownerEmail.setText("");
            ownerFirstName.setText("");
            ownerMiddleName.setText("");
            ownerLastName.setText("");
            ownerPhone.setText("");
            ownerPostalCode.setText("");
            ownerState.setText("");
            ownerStreet1.setText("");
            ownerStreet2.setText("");
        }
    }

    /**
     * Copies the field values back into license; license must not be null and createControl must
     * have run. Integer.parseInt throws NumberFormatException on blank or non-numeric max users or
     * serial number text, leaving the license partly updated because earlier setters have already
     * run.
     */
    public void updateLicense(ILicenseData license) {
        license.setAppVersion(appVersion.getText());
        license.setCreated(created.getDate());
        license.setMaxUsers(Integer.parseInt(maxUsers.getText()));
        license.setOperatingSystem(operatingSystem.getText());
        license.setOwnerCity(ownerCity.getText());
        license.setOwnerCompany(ownerCompany.getText());
        license.setOwnerCountry(ownerCountry.getText());
        license.setOwnerEmail(ownerEmail.getText());
        license.setOwnerFirstName(ownerFirstName.getText());
        license.setOwnerMiddleName(ownerMiddleName.getText());
        license.setOwnerLastName(ownerLastName.getText());
        license.setOwnerPhone(ownerPhone.getText());
        license.setOwnerPostalCode(ownerPostalCode.getText());
        license.setOwnerState(ownerState.getText());
        license.setOwnerStreet1(ownerStreet1.getText());
        license.setOwnerStreet2(ownerStreet2.getText());
        license.setSerialNumber(Integer.parseInt(serialNumber.getText()));
        try {
            // Runs after every setter, so it sees the copied values; its failures are shown in an
            // error dialog and not rethrown, so callers cannot tell the update failed.
            license.updateDigest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            MessageDialog.openError(group.getShell(), "Indigestion", "Failed to update license digest: " + e.getLocalizedMessage());
        } catch (ParseException e) {
            e.printStackTrace();
            MessageDialog.openError(group.getShell(), "Parse Error", "Failed to parse license data: " + e.getLocalizedMessage());
        }
    }
    
    /**
     * Wraps a value control that is either a Text or a Label, so callers read and write its text
     * without knowing which; any other control type makes getText and setText throw
     * IllegalStateException.
     */
    private class TextField {

        private Control control;

        public TextField(Control control) {
            this.control = control;
        }

        public Control getControl() {
            return control;
        }

        public String getText() {
            if (control instanceof Label) {
                return ((Label)control).getText();
            }
            if (control instanceof Text) {
                return ((Text)control).getText();
            }
            throw new IllegalStateException("Invalid text control type");
        }

        public void setControl(Control control) {
            this.control = control;
        }

        public void setText(String text) {
            if (control instanceof Label) {
                ((Label)control).setText(text);
            } else if (control instanceof Text) {
                ((Text)control).setText(text);
            } else {
                throw new IllegalStateException("Invalid text control type");
            }
        }

    }

    /**
     * Wraps a date control that is either a DateChooser or a read-only Label. A label shows the
     * formatted date but keeps the Date object itself in its data slot, so getDate returns the
     * exact value set rather than parsing display text; other control types throw
     * IllegalStateException.
     */
    private class DateField {

        private Control control;

        public DateField(Control control) {
            this.control = control;
        }

        public Control getControl() {
            return this.control;
        }

        public Date getDate() {
            if (control instanceof DateChooser) {
                return ((DateChooser)control).getSelectedDate();
            }
            if (control instanceof Label) {
                return (Date)control.getData();
            }
            throw new IllegalStateException("Invalid date control type");
        }
        
        public void setControl(Control control) {
            this.control = control;
        }

        public void setDate(Date date) {
            if (control instanceof DateChooser) {
                ((DateChooser)control).setSelectedDate(date);
            } else if (control instanceof Label) {
                Label label = (Label)control;
                // The text is for display only, with none standing in for a null date; getDate
                // reads the data slot set next, so changing the format cannot change the value
                // read back.
                label.setText(date != null ? dateFormatter.format(date) : "none");
                label.setData(date);
            } else {
                throw new IllegalStateException("Invalid date control type");
            }
        }
    }
}

SET FILES WRITE DELAY FALSE;

CREATE TABLE AgendaUser (
  userId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  name VARCHAR(255),
  password VARCHAR(255)
);

CREATE TABLE AppointmentBook (
  bookId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  rootGoalId INTEGER,
  userId INTEGER
);

CREATE TABLE Goal (
  goalId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  bookId INTEGER,
  parentId INTEGER,
  title VARCHAR(255),
  note VARCHAR(255),
  color INTEGER,
  priority INTEGER,
  reminderPeriod VARCHAR(255),
  startDate TIMESTAMP,
  dueDate TIMESTAMP,
  completed TIMESTAMP
);

CREATE TABLE Appointment (
  appointmentId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  bookId INTEGER,
  goalId INTEGER,
  calendarClass VARCHAR(255)
);

CREATE TABLE Recurrence (
  recurrenceId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  appointmentId INTEGER,
  title VARCHAR(255),
  note VARCHAR(255),
  color INTEGER,
  firstOccurrence TIMESTAMP,
  lastOccurrence TIMESTAMP,
  period VARCHAR(255),
  duration INTEGER,
  setPosition VARCHAR(255)
);

CREATE TABLE RecurrenceException (
  exceptionId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  recurrenceId INTEGER,
  exceptionDate TIMESTAMP
);

CREATE TABLE Reminder (
  reminderId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  recurrenceId INTEGER,
  period VARCHAR(255)
);

CREATE TABLE ReminderEvent (
  reminderEventId INTEGER PRIMARY KEY,
  created TIMESTAMP,
  deleted TIMESTAMP,
  modified TIMESTAMP,
  reminderId INTEGER,
  userId INTEGER,
  eventTime TIMESTAMP,
  reminderTime TIMESTAMP
);

CREATE TABLE License (
  licenseId INTEGER PRIMARY KEY,
  version INTEGER,
  type VARCHAR(255),
  serialNumber INTEGER,
  maxUsers INTEGER,
  appVersion VARCHAR(255),
  operatingSystem VARCHAR(255),
  created TIMESTAMP,
  expires TIMESTAMP,
  digest VARCHAR(255),
  ownerFirstName VARCHAR(255),
  ownerMiddleName VARCHAR(255),
  ownerLastName VARCHAR(255),
  ownerCompany VARCHAR(255),
  ownerStreet1 VARCHAR(255),
  ownerStreet2 VARCHAR(255),
  ownerCity VARCHAR(255),
  ownerState VARCHAR(255),
  ownerPostalCode VARCHAR(255),
  ownerCountry VARCHAR(255),
  ownerPhone VARCHAR(255),
  ownerEmail VARCHAR(255)
);

CREATE TABLE Version (
  versionId INTEGER PRIMARY KEY,
  name VARCHAR(255),
  version VARCHAR(255)
);

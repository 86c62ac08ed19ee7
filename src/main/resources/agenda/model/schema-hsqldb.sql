CREATE TABLE Version (
  versionId INTEGER PRIMARY KEY,
  name VARCHAR(64),
  version VARCHAR(64)
);

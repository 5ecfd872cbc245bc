-- Rows the datamart code reads and nothing else writes.
-- The global time window: USERNAME and COMPONENT_NAME null; the times stay unset until a user picks them.
INSERT INTO CFG_USER_CONFIGURATION (USERNAME, COMPONENT_NAME, START_TIME, END_TIME) VALUES (NULL, NULL, NULL, NULL);
-- Choices offered for the utilization type and variance of each virtual machine.
INSERT INTO ANL_THRESHOLDS (DESC, DESC_VAR) VALUES ('Low', 'Low');
INSERT INTO ANL_THRESHOLDS (DESC, DESC_VAR) VALUES ('Medium', 'Medium');
INSERT INTO ANL_THRESHOLDS (DESC, DESC_VAR) VALUES ('High', 'High');

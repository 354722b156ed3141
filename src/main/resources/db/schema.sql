-- The service's own databases: db1 holds the calc-area log, farm the machine details of each terminal.
CREATE DATABASE IF NOT EXISTS db1 DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS db1.calc_area_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    did VARCHAR(64),
    job_start_time VARCHAR(14),
    job_end_time VARCHAR(14),
    step INT,
    param TEXT,
    result TEXT,
    code INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE DATABASE IF NOT EXISTS farm DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS farm.terminal_machine (
    did VARCHAR(64) PRIMARY KEY,
    width FLOAT,
    job_type VARCHAR(32),
    job_equipment VARCHAR(32)
);

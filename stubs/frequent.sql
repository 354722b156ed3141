-- Stand-in for TDengine's track-point table: the database `frequent` on MariaDB, read by the
-- tdengine and hbase stand-ins (stubs/standin/DaprStandIns.java).
CREATE DATABASE IF NOT EXISTS frequent DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS frequent.d_p (
    did VARCHAR(64) NOT NULL,
    `3014` DATETIME NOT NULL,
    protocol VARCHAR(2048) NOT NULL,
    KEY (did, `3014`)
);

-- Schema of the pay-order service's two databases, loaded by `bash run.sh start|test` when absent.

-- The default database (dataSource).
CREATE DATABASE IF NOT EXISTS payorder DEFAULT CHARACTER SET utf8mb4;
USE payorder;

CREATE TABLE IF NOT EXISTS auto_order_checking (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  order_id BIGINT,
  type TINYINT,
  pay_order_json TEXT,
  modify_order_json TEXT,
  create_time DATETIME,
  update_time DATETIME
);

-- The order database (orderDataSource): routing tables and the routed order and refund tables.
CREATE DATABASE IF NOT EXISTS payorder_order DEFAULT CHARACTER SET utf8mb4;
USE payorder_order;

-- type: the span of one physical table (day, month or year).
CREATE TABLE IF NOT EXISTS auto_config_rule (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  table_name VARCHAR(64) NOT NULL,
  type VARCHAR(16) NOT NULL
);

-- One row a physical table (table_name + table_suffix): the rows created in [start_time, end_time),
-- with ids in [start_id, end_id].
CREATE TABLE IF NOT EXISTS auto_rule_record (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  table_name VARCHAR(64) NOT NULL,
  table_suffix VARCHAR(32) NOT NULL,
  start_time DATETIME NOT NULL,
  end_time DATETIME NOT NULL,
  start_id BIGINT NOT NULL,
  end_id BIGINT NOT NULL
);

-- The templates the physical tables are copied from.
CREATE TABLE IF NOT EXISTS order_pay (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  merchant_id BIGINT,
  store_id BIGINT,
  merchant_user_id BIGINT,
  store_user_id BIGINT,
  qrcode_id BIGINT,
  pay_type TINYINT,
  pay_entry TINYINT,
  pay_terminal TINYINT,
  order_number VARCHAR(32),
  out_order_number VARCHAR(64),
  appid VARCHAR(64),
  status TINYINT,
  amount DECIMAL(12, 2),
  transaction_amount DECIMAL(12, 2),
  discount DECIMAL(12, 2),
  real_pay_amount DECIMAL(12, 2),
  paid_in_amount DECIMAL(12, 2),
  body VARCHAR(128),
  note VARCHAR(255),
  detail TEXT,
  attach TEXT,
  pay_time DATETIME,
  create_time DATETIME,
  update_time DATETIME,
  KEY idx_order_number (order_number)
);

CREATE TABLE IF NOT EXISTS order_refund (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  order_id BIGINT,
  merchant_id BIGINT,
  merchant_user_id BIGINT,
  pay_entry TINYINT,
  refund_order_number VARCHAR(32),
  out_refund_number VARCHAR(64),
  appid VARCHAR(64),
  status TINYINT,
  refund_amount DECIMAL(12, 2),
  refund_discount DECIMAL(12, 2),
  refund_paid_in_amount DECIMAL(12, 2),
  refund_real_pay_amount DECIMAL(12, 2),
  refund_time DATETIME,
  create_time DATETIME,
  update_time DATETIME,
  KEY idx_order_id (order_id),
  KEY idx_refund_order_number (refund_order_number)
);

INSERT INTO auto_config_rule (table_name, type)
SELECT t.name, 'year' FROM (SELECT 'order_pay' AS name UNION ALL SELECT 'order_refund') t
WHERE NOT EXISTS (SELECT 1 FROM auto_config_rule WHERE table_name = t.name);

-- One physical table a year, from last year through four years ahead; the table of year Y hands
-- out ids from Y * 10^8 + 1.
DELIMITER //
CREATE PROCEDURE IF NOT EXISTS create_year_tables(IN logical_table VARCHAR(64))
BEGIN
  DECLARE y INT DEFAULT YEAR(CURDATE()) - 1;
  WHILE y <= YEAR(CURDATE()) + 4 DO
    IF NOT EXISTS (SELECT 1 FROM auto_rule_record WHERE table_name = logical_table AND table_suffix = CONCAT('_', y)) THEN
      SET @ddl = CONCAT('CREATE TABLE ', logical_table, '_', y, ' LIKE ', logical_table);
      PREPARE stmt FROM @ddl;
      EXECUTE stmt;
      SET @ddl = CONCAT('ALTER TABLE ', logical_table, '_', y, ' AUTO_INCREMENT = ', y * 100000000 + 1);
      PREPARE stmt FROM @ddl;
      EXECUTE stmt;
      DEALLOCATE PREPARE stmt;
      INSERT INTO auto_rule_record (table_name, table_suffix, start_time, end_time, start_id, end_id)
      VALUES (logical_table, CONCAT('_', y), MAKEDATE(y, 1), MAKEDATE(y + 1, 1), y * 100000000 + 1, (y + 1) * 100000000);
    END IF;
    SET y = y + 1;
  END WHILE;
END //
DELIMITER ;

CALL create_year_tables('order_pay');
CALL create_year_tables('order_refund');

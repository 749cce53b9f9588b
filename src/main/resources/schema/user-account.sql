-- The user-account database `lechen-user-account`: the order evaluations (MallOrderImpl.autoEvaluate, AutoEvaluateJob) and
-- the wealth tables that MallVipImpl.backupWealth (WealthBackUp) copies daily. The code names it in its SQL and reaches it
-- through the main database connection, so it lives on the same server; bin/schema creates it with any $DB.

CREATE DATABASE IF NOT EXISTS `lechen-user-account` DEFAULT CHARACTER SET utf8mb4;

CREATE TABLE IF NOT EXISTS `lechen-user-account`.`user_evaluate` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `user_id` VARCHAR(64),
  `order_main_no` VARCHAR(64),
  `order_no` VARCHAR(64),
  `province` VARCHAR(255),
  `city` VARCHAR(255),
  `area` VARCHAR(255),
  `flag` INT,
  `evaluate` TEXT,
  `good_tags` VARCHAR(255),
  `bad_tags` VARCHAR(255),
  `AUTO_EVALUATE` INT,
  `create_time` DATETIME,
  KEY `idx_user_evaluate_order` (`order_no`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `lechen-user-account`.`user_evaluate_product` (
  `id` BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `ORDER_NO` VARCHAR(64),
  `PRODUCT_ID` VARCHAR(64),
  `PRODCUT_NAME` VARCHAR(255),
  `PRODCUT_FLAG` INT,
  `PRODUCT_COMMENT` TEXT,
  `AUTO_EVALUATE` INT,
  `CREATE_TIME` DATETIME
) DEFAULT CHARSET=utf8mb4;

-- columns as the entity classes user_wealth / user_wealth_log list them
CREATE TABLE IF NOT EXISTS `lechen-user-account`.`user_wealth` (
  `userId` VARCHAR(64) NOT NULL PRIMARY KEY,
  `wealth` INT,
  `free_wealth` INT,
  `total_wealth` INT,
  `freeze_wealth` INT,
  `state` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `lechen-user-account`.`user_wealth_log` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `type` INT,
  `sub_type` INT,
  `msg` VARCHAR(255),
  `userId` VARCHAR(255),
  `pay_money` INT,
  `wealth` INT,
  `gift_id` INT,
  `gift_title` VARCHAR(255),
  `order_id` VARCHAR(255),
  `note` TEXT,
  `friend_uid` VARCHAR(255),
  `friend_order_id` VARCHAR(255),
  `create_time` DATETIME,
  `state` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `lechen-user-account`.`user_wealth_consume_log` (
  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `userId` VARCHAR(255),
  `wealth` INT,
  `order_id` VARCHAR(255),
  `create_time` DATETIME,
  `state` INT
) DEFAULT CHARSET=utf8mb4;

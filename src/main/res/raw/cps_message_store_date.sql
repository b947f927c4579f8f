CREATE TABLE cps_message_store_date (sent_date TEXT, target_name TEXT, PRIMARY KEY (sent_date, target_name))

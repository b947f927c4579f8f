CREATE TABLE cps_mobilesync (table_name TEXT PRIMARY KEY, updated_date TEXT)

CREATE TABLE cps_service_info (service_id TEXT PRIMARY KEY, service_code TEXT, service_icon TEXT, service_name TEXT)

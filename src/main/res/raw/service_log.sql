CREATE TABLE service_log (log_uuid TEXT PRIMARY KEY, service_name TEXT, service_url TEXT, response_level INTEGER, request_datetime TEXT, response_datetime TEXT, service_response TEXT)

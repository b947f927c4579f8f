CREATE TABLE cps_service_category (category_id TEXT PRIMARY KEY, category_sort INTEGER, service_id TEXT, category_code TEXT, category_icon TEXT, category_name TEXT)

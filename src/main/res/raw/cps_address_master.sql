CREATE TABLE cps_address_master (address_code TEXT PRIMARY KEY, address_city TEXT, address_county TEXT)

CREATE TABLE cps_address_detail (address_code TEXT, address_road TEXT, address_zip TEXT)

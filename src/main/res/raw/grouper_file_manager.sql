CREATE TABLE grouper_file_manager (file_uuid TEXT PRIMARY KEY, file_name TEXT, file_extension TEXT, type_id TEXT, sender_name TEXT, sent_date TEXT, file_url TEXT, file_size INTEGER)

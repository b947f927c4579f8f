CREATE TABLE grouper_contact_profile (member_name TEXT PRIMARY KEY, member_identity TEXT)

CREATE TABLE gemobile_tour_category (tour_id TEXT PRIMARY KEY, tour_sort INTEGER, tour_name TEXT)

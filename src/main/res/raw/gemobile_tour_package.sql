CREATE TABLE gemobile_tour_package (package_id TEXT PRIMARY KEY, tour_id TEXT, package_effective TEXT, package_name TEXT, package_fee TEXT, package_photo TEXT, package_introduction TEXT)

CREATE TABLE task (_id INTEGER PRIMARY KEY, viewed INTEGER, performer TEXT, close_date INTEGER, start_date INTEGER, end_date INTEGER, author TEXT, name TEXT, task_type TEXT, status TEXT);
CREATE TABLE stage (_id INTEGER PRIMARY KEY, stage_order INTEGER, status TEXT, comment TEXT, user_id INTEGER, task_id INTEGER);
CREATE TABLE anketa (_id INTEGER PRIMARY KEY, name TEXT, anketa_type TEXT, anketa_value TEXT, stage_id INTEGER, sended_values TEXT);
CREATE TABLE employee (_id INTEGER PRIMARY KEY, parent_id INTEGER, orgname TEXT, address TEXT, work_time TEXT, lat REAL, lng REAL, comment TEXT, phone TEXT, full_name TEXT, price_level INTEGER, has_json INTEGER);
CREATE TABLE request (_id INTEGER PRIMARY KEY, author TEXT, server_id INTEGER, point_id INTEGER, send_status TEXT, goods TEXT, request_date INTEGER, comment TEXT);
CREATE TABLE chat_message (_id INTEGER PRIMARY KEY, message TEXT, message_date INTEGER, author TEXT);
CREATE TABLE notes (_id INTEGER PRIMARY KEY, notes TEXT, point_id INTEGER, user_name TEXT, UNIQUE (point_id, user_name) ON CONFLICT REPLACE);
CREATE TABLE sended_values (_id INTEGER PRIMARY KEY, stage_id INTEGER, anketa_id INTEGER, sended_values TEXT);
CREATE TABLE viewed_entity (_id INTEGER PRIMARY KEY, entity_class TEXT, entity_id INTEGER, user_name TEXT);

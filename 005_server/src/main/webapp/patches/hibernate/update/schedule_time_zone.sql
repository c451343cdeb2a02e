ALTER TABLE rpt_schedule ADD COLUMN time_zone_id varchar(255);

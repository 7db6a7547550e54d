-- Shared test fixture: orgs, admin orgs, employees, employee groups, attendance files,
-- attendance items, periods, quota types, personnel service info. Ids: see SCHEMA-NOTES.
INSERT INTO bos_org (id, number, name, parent) VALUES
 (100, 'HQ', '集团总部', NULL),
 (101, 'EAST', '华东公司', 100),
 (102, 'SOUTH', '华南公司', 100);
INSERT INTO haos_adminorghr (id, number, name, parent, org) VALUES
 (110, 'AO100', '集团总部', NULL, 100),
 (111, 'AO110', '华东公司', 110, 101),
 (112, 'AO111', '华东研发部', 111, 101),
 (113, 'AO120', '华南销售部', 110, 102);
INSERT INTO hrpi_employee (id, empnumber, name, sortcode) VALUES
 (201, 'E001', '张三', '20'),
 (202, 'E002', '李四', '10'),
 (203, 'E003', '王五', '30');
INSERT INTO wtp_empgroup (id, number, name, bussinessfield) VALUES
 (150, 'EG01', '标准工时组', '1'),
 (151, 'EG02', '综合工时组', '2');
-- 301/302: two versions of one file (boid 301; 302 is the old, non-current one);
-- 303: current file; 304: current version of a discarded file (usablestatus -1).
INSERT INTO wtp_attfilebase (id, boid, number, name, textname, empnumber, employee, assignment,
 org, adminorg, affiliateadminorg, company, empgroup, job, position, agreedlocation, workplace,
 dependency, iscurrentversion, datastatus, status, usablestatus, attstatus, bsed, bsled) VALUES
 (301, 301, 'KQ0001', '张三', '张三(E001)', 'E001', 201, 701, 101, 112, 111, 111, 150, 1001, 1101,
  1201, 1201, 1301, TRUE, '1', 'C', '1', '1', '2026-01-01', '2999-12-31'),
 (302, 301, 'KQ0001', '张三', '张三(E001)', 'E001', 201, 701, 101, 111, 111, 111, 150, 1001, 1102,
  1201, 1201, 1301, FALSE, '2', 'C', '1', '1', '2025-01-01', '2025-12-31'),
 (303, 303, 'KQ0002', '李四', '李四(E002)', 'E002', 202, 702, 101, 112, 110, 111, 151, 1002, 1103,
  1202, 1202, 1301, TRUE, '1', 'C', '1', '1', '2025-06-01', '2999-12-31'),
 (304, 304, 'KQ0003', '王五', '王五(E003)', 'E003', 203, 703, 102, 113, 113, 110, 150, 1003, 1104,
  1203, 1203, 1302, TRUE, '1', 'C', '-1', '2', '2025-01-01', '2999-12-31');
INSERT INTO wtbd_attitem (id, boid, number, name, unit, dataaccuracy, isorginattitem, itemtype,
 isaccumulation) VALUES
 (401, 401, 'ATT001', '出勤时长', 'hour', 2, TRUE, '1', FALSE),
 (402, 402, 'ATT002', '迟到次数', 'times', 0, TRUE, '2', FALSE),
 (403, 403, 'ATT003', '加班时长', 'hour', 1, FALSE, '3', FALSE),
 (404, 404, 'ATT004', '加班累计时长', 'hour', 3, FALSE, '3', TRUE);
INSERT INTO wtp_attperiod (id, number, name, org, begindate, enddate) VALUES
 (501, '202602', '2026年02月', 101, '2026-02-01', '2026-02-28'),
 (502, '202603', '2026年03月', 101, '2026-03-01', '2026-03-31');
INSERT INTO wtp_qttype (id, number, name, unit) VALUES
 (801, 'QT001', '年假', 'day'),
 (802, 'QT002', '调休假', 'hour');
INSERT INTO hrpi_perserlen (id, employee, assignment, startdate, enddate, joincomdate,
 joinworkdate, servicelen) VALUES
 (601, 201, 701, '2020-03-01', '2999-12-31', '2020-03-01', '2015-07-01', 6.0),
 (602, 202, 702, '2025-06-01', '2999-12-31', '2025-06-01', '2019-07-01', 0.8),
 (604, 202, 702, '2019-07-01', '2025-05-31', '2019-07-01', '2019-07-01', 5.9),
 (603, 203, 703, '2018-09-01', '2999-12-31', '2018-09-01', '2012-07-01', 7.5);

RUNSCRIPT FROM 'src/test/resources/common.sql';
-- Daily records: 10001/10003 张三 (file 301), 10002 李四 (303) in org 101, March 2026;
-- 10004 王五 in org 102; 10005 李四 in February.
INSERT INTO wtte_attrecordbase (id, versionid, attfilevid, attfileid, employeeid, assignment, orgid,
 departmentvid, companyvid, affiliateadminorgvid, positionvid, jobvid, perattperiodid, owndate,
 datetype, shiftvid, mode, calculatedate, createtime, reckoner) VALUES
 (10001, 1, 301, 301, 201, 701, 101, 112, 111, 111, 1101, 1001, 502, '2026-03-02', 1, 1, 'A', '2026-03-05 08:00:00', '2026-03-05 08:00:00', 1),
 (10002, 1, 303, 303, 202, 702, 101, 112, 111, 110, 1103, 1002, 502, '2026-03-02', 1, 1, 'A', '2026-03-05 08:00:00', '2026-03-05 08:00:00', 1),
 (10003, 1, 301, 301, 201, 701, 101, 112, 111, 111, 1101, 1001, 502, '2026-03-03', 1, 1, 'A', '2026-03-05 08:00:00', '2026-03-05 08:00:00', 1),
 (10004, 1, 304, 304, 203, 703, 102, 113, 110, 113, 1104, 1003, 502, '2026-03-02', 1, 1, 'A', '2026-03-05 08:00:00', '2026-03-05 08:00:00', 1),
 (10005, 1, 303, 303, 202, 702, 101, 112, 111, 110, 1103, 1002, 501, '2026-02-27', 1, 1, 'A', '2026-03-01 08:00:00', '2026-03-01 08:00:00', 1);
INSERT INTO wtte_attrecorddetail (id, attmain, attitemid, attitemvid, attitemtype, valuelong, valuestring) VALUES
 (10101, 10001, 401, 401, '0', 8, '8.00'),
 (10102, 10001, 402, 402, '1', 1, '1'),
 (10103, 10002, 401, 401, '0', 7.5, '7.50'),
 (10104, 10003, 401, 401, '0', 9, '9.00'),
 (10105, 10003, 402, 402, '1', 2, '2'),
 (10106, 10004, 401, 401, '0', 6, '6.00'),
 (10107, 10005, 401, 401, '0', 5, '5.00');
-- Period totals: 10201 张三 March (settled), 10202 李四 March (no settle info), 10203 张三 February.
INSERT INTO wtte_atttotalbase (id, versionid, attfilevid, attfileid, employeeid, assignment, orgid,
 departmentvid, companyvid, affiliateadminorgvid, positionvid, jobvid, perattperiodid,
 attperattperiodid, perperiodbegindate, perperiodenddate, calculatedate, createtime, reckoner) VALUES
 (10201, 1, 301, 301, 201, 701, 101, 112, 111, 111, 1101, 1001, 502, 'P202603', '2026-03-01', '2026-03-31', '2026-04-01 08:00:00', '2026-04-01 08:00:00', 1),
 (10202, 1, 303, 303, 202, 702, 101, 112, 111, 110, 1103, 1002, 502, 'P202603', '2026-03-01', '2026-03-31', '2026-04-01 08:00:00', '2026-04-01 08:00:00', 1),
 (10203, 1, 301, 301, 201, 701, 101, 112, 111, 111, 1101, 1001, 501, 'P202602', '2026-02-01', '2026-02-28', '2026-03-01 08:00:00', '2026-03-01 08:00:00', 1);
INSERT INTO wtte_atttotaldetail (id, attmain, perattperiodid, attitemid, attitemvid, valuelong) VALUES
 (10301, 10201, 502, 401, 401, 176.125),
 (10302, 10201, 502, 403, 403, 10.25),
 (10303, 10202, 502, 401, 401, 160.5),
 (10304, 10202, 502, 403, 403, 3),
 (10305, 10203, 501, 401, 401, 150);
-- 10403 is 李四's under period 501 with March's code: it matches no total.
INSERT INTO wtte_settleinfo (id, attfile, attperiod, perattperiod, lockstatus, storagestatus, lockdate,
 storagedate, frozendate) VALUES
 (10401, 301, 502, 'P202603', '1', '0', '2026-04-02 10:30:00', NULL, NULL),
 (10402, 301, 501, 'P202602', '2', '1', '2026-03-02 09:00:00', '2026-03-03 09:00:00', NULL),
 (10403, 303, 501, 'P202603', '1', '1', '2026-03-02 09:00:00', NULL, NULL);

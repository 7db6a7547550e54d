RUNSCRIPT FROM 'src/test/resources/common.sql';
-- Daily accumulation records, org 101, March 2026: 张三 (file 301; 20002 under old version 302),
-- 李四 (303); 20004 王五 in org 102; 20005 张三 in April.
INSERT INTO wtte_accmtrecord (id, attfilevid, attfileid, orgid, attitemid, attitemvid, owndate,
 accmtdimension, accmtstartdate, accmtactstartdate, valuelong, calculatedate, createtime, reckoner) VALUES
 (20001, 301, 301, 101, 401, 401, '2026-03-02', 'D', '2026-03-01', '2026-03-01', 7.125, '2026-03-03 08:00:00', '2026-03-03 08:00:00', 1),
 (20002, 302, 301, 101, 404, 404, '2026-03-01', 'D', '2026-03-01', '2026-03-01', 1.2346, '2026-03-03 08:00:00', '2026-03-03 08:00:00', 1),
 (20003, 303, 303, 101, 401, 401, '2026-03-01', 'D', '2026-03-01', '2026-03-01', 3, '2026-03-03 08:00:00', '2026-03-03 08:00:00', 1),
 (20004, 304, 304, 102, 401, 401, '2026-03-01', 'D', '2026-03-01', '2026-03-01', 4, '2026-03-03 08:00:00', '2026-03-03 08:00:00', 1),
 (20005, 301, 301, 101, 401, 401, '2026-04-01', 'D', '2026-04-01', '2026-04-01', 5, '2026-04-02 08:00:00', '2026-04-02 08:00:00', 1),
 (20006, 301, 301, 101, 402, 402, '2026-03-02', 'D', '2026-03-01', '2026-03-01', 2.4, '2026-03-03 08:00:00', '2026-03-03 08:00:00', 1);
-- Accumulation periods, org 101 unless noted; against 2026-02-01..2026-03-31: 21001 ends on the
-- first day, 21002 starts on the last day, 21003 spans it, 21004 ends before, 21005 starts after,
-- 21006 is org 102.
INSERT INTO wtte_accmtperiod (id, attfilevid, attfileid, orgid, attitemid, attitemvid, accmtdimension,
 accmtcycunit, cycsetid, periodnum, accmtstartdate, accmtenddate, accmtactstartdate, accmtactenddate,
 valuelong, datasource, calculatedate, reckoner) VALUES
 (21001, 301, 301, 101, 404, 404, 'D', 'M', 901, 1, '2026-01-01', '2026-02-01', '2026-01-01', '2026-02-01', 10.1235, '1', '2026-02-02 08:00:00', 1),
 (21002, 303, 303, 101, 401, 401, 'D', 'M', 901, 3, '2026-03-31', '2026-04-30', '2026-03-31', '2026-04-30', 5.005, '1', '2026-04-01 08:00:00', 1),
 (21003, 301, 301, 101, 402, 402, 'D', 'Y', 902, 1, '2026-01-01', '2026-12-31', '2026-01-01', '2026-12-31', 2.5, '1', '2026-04-01 08:00:00', 1),
 (21004, 301, 301, 101, 401, 401, 'D', 'M', 901, 12, '2025-12-01', '2026-01-31', '2025-12-01', '2026-01-31', 1, '1', '2026-02-01 08:00:00', 1),
 (21005, 301, 301, 101, 401, 401, 'D', 'M', 901, 4, '2026-04-01', '2026-04-30', '2026-04-01', '2026-04-30', 1, '1', '2026-05-01 08:00:00', 1),
 (21006, 304, 304, 102, 401, 401, 'D', 'M', 901, 2, '2026-02-01', '2026-02-28', '2026-02-01', '2026-02-28', 1, '1', '2026-03-01 08:00:00', 1);
-- One period total (李四, March) for the summary report served by the same form plug-in.
INSERT INTO wtte_atttotalbase (id, attfilevid, attfileid, orgid, perattperiodid, perperiodbegindate,
 perperiodenddate) VALUES (22001, 303, 303, 101, 502, '2026-03-01', '2026-03-31');
INSERT INTO wtte_atttotaldetail (id, attmain, perattperiodid, attitemid, attitemvid, valuelong) VALUES
 (22101, 22001, 502, 403, 403, 12.345);

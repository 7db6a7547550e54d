RUNSCRIPT FROM 'src/test/resources/common.sql';
-- Daily records of org 101 (file 301) and org 102 (file 304); archive arc2025 holds one of 2026-02.
INSERT INTO wtte_attrecordbase (id, attfilevid, attfileid, employeeid, assignment, orgid, perattperiodid,
 owndate) VALUES (1001, 301, 301, 201, 701, 101, 502, '2026-03-02'), (1002, 304, 304, 203, 703, 102, 502, '2026-03-02');
INSERT INTO wtte_attrecorddetail (id, attmain, attitemid, attitemvid, valuelong) VALUES
 (1101, 1001, 401, 401, 8), (1102, 1002, 401, 401, 6);
CREATE SCHEMA arc2025;
CREATE TABLE arc2025.wtte_attrecordbase AS SELECT * FROM wtte_attrecordbase WITH NO DATA;
CREATE TABLE arc2025.wtte_attrecorddetail AS SELECT * FROM wtte_attrecorddetail WITH NO DATA;
INSERT INTO arc2025.wtte_attrecordbase (id, attfilevid, attfileid, employeeid, assignment, orgid, perattperiodid,
 owndate) VALUES (1003, 302, 301, 201, 701, 101, 501, '2026-02-02');
INSERT INTO arc2025.wtte_attrecorddetail (id, attmain, attitemid, attitemvid, valuelong) VALUES (1103, 1003, 401, 401, 7);

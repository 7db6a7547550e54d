RUNSCRIPT FROM 'src/test/resources/common.sql';
-- Quota summary fixture. Lines of file 301 (versions 301/302) and 303 in org 101, 304 (discarded) in
-- org 102. 30002 ends on 2025-01-01 (in use year 2025), 30006 on 2024-12-31 (not); 30005 is invalid;
-- 30008 is used up in 2023.
INSERT INTO wtp_qtdetail (id) SELECT * FROM SYSTEM_RANGE(30101, 30113);
INSERT INTO wtp_qtlinedetail (id, org, attfileid, attfilebo, qttype, busstatus, genstartdate,
 genenddate, usestartdate, useenddate, ownvalue, usablevalue, freezevalue, usedvalue, useodvalue,
 pastvalue, invalidvalue, canbeodinvlidvalue, cdedvalue, settlementvalue, invalidodvalue,
 ownvalueid, freezevalueid, usedvalueid, invalidvalueid) VALUES
 (30001, 101, 301, 301, 801, '0', '2025-01-01', '2025-12-31', '2025-01-01', '2026-03-31',
  10, 4, 1, 5, 0, 2, 1, 0.5, 3, 1, 0, 30101, 30104, 30102, 30103),
 (30002, 101, 302, 301, 801, '0', '2024-01-01', '2024-12-31', '2024-01-01', '2025-01-01',
  5, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, NULL, NULL, 30105, NULL),
 (30003, 101, 301, 301, 802, '0', '2025-01-01', '2025-12-31', '2025-01-01', '2025-12-31',
  8, 6, 2, 0, 0, 0, 0, 0, 0, 0, 2, NULL, NULL, NULL, NULL),
 (30004, 101, 303, 303, 801, '0', '2025-01-01', '2025-12-31', '2025-01-01', '2025-12-31',
  6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL),
 (30005, 101, 303, 303, 801, '1', '2025-01-01', '2025-12-31', '2025-01-01', '2025-12-31',
  100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL),
 (30006, 101, 303, 303, 802, '0', '2023-01-01', '2023-12-31', '2023-01-01', '2024-12-31',
  50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL),
 (30007, 102, 304, 304, 801, '0', '2025-01-01', '2025-12-31', '2025-01-01', '2025-12-31',
  3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, NULL),
 (30008, 101, 301, 301, 801, '0', '2023-01-01', '2023-12-31', '2023-01-01', '2023-12-31',
  2, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, 30113, NULL);
INSERT INTO wtp_qtcarryrecord (id, qtlinedetail, pastvalueid, pastvalue, invalidodvalueid,
 canbeodinvlidvalue, slementvalueid, settlementvalue, cdedvalueid) VALUES
 (30201, 30001, 30107, 2, 30108, 0.5, 30109, 1, 30110),
 (30202, 30002, 30111, 1, NULL, 0, NULL, 0, 30112);

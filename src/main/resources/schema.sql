-- Entity tables of the platform stand-in (H2, PostgreSQL mode). Table = entity number.
-- A reference column is named like the path segment the code walks and has a FOREIGN KEY,
-- which the stand-in ORM follows to resolve dotted paths (attfilevid.empnumber).

-- Referenced entities
CREATE TABLE bos_org (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  parent BIGINT REFERENCES bos_org(id));
CREATE TABLE haos_adminorghr (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  parent BIGINT REFERENCES haos_adminorghr(id), org BIGINT REFERENCES bos_org(id));
CREATE TABLE hrpi_employee (id BIGINT PRIMARY KEY, empnumber VARCHAR(50), name VARCHAR(100),
  sortcode VARCHAR(50));
CREATE TABLE wtp_empgroup (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  bussinessfield VARCHAR(20));
CREATE TABLE wtp_attfilebase (id BIGINT PRIMARY KEY, boid BIGINT, number VARCHAR(50),
  name VARCHAR(100), textname VARCHAR(150), empnumber VARCHAR(50),
  employee BIGINT REFERENCES hrpi_employee(id), assignment BIGINT,
  org BIGINT REFERENCES bos_org(id), adminorg BIGINT REFERENCES haos_adminorghr(id),
  affiliateadminorg BIGINT REFERENCES haos_adminorghr(id),
  company BIGINT REFERENCES haos_adminorghr(id), empgroup BIGINT REFERENCES wtp_empgroup(id),
  job BIGINT, position BIGINT, agreedlocation BIGINT, workplace BIGINT, dependency BIGINT,
  iscurrentversion BOOLEAN, datastatus VARCHAR(10), status VARCHAR(10),
  usablestatus VARCHAR(10), attstatus VARCHAR(10), bsed DATE, bsled DATE);
CREATE TABLE wtbd_attitem (id BIGINT PRIMARY KEY, boid BIGINT, number VARCHAR(50),
  name VARCHAR(100), unit VARCHAR(20), dataaccuracy INT, isorginattitem BOOLEAN,
  itemtype VARCHAR(10), isaccumulation BOOLEAN);
CREATE TABLE wtp_attperiod (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  org BIGINT REFERENCES bos_org(id), begindate DATE, enddate DATE);
CREATE TABLE hrpi_perserlen (id BIGINT PRIMARY KEY, employee BIGINT REFERENCES hrpi_employee(id),
  assignment BIGINT, startdate DATE, enddate DATE, joincomdate DATE, joinworkdate DATE,
  servicelen DECIMAL(23,10));
CREATE TABLE wtp_qttype (id BIGINT PRIMARY KEY, number VARCHAR(50), name VARCHAR(100),
  unit VARCHAR(20));
CREATE TABLE wtp_qtdetail (id BIGINT PRIMARY KEY, attitemvid BIGINT REFERENCES wtbd_attitem(id),
  gentime TIMESTAMP);

-- Daily attendance records
CREATE TABLE wtte_attrecordbase (id BIGINT PRIMARY KEY, versionid BIGINT,
  attfilevid BIGINT REFERENCES wtp_attfilebase(id), attfileid BIGINT REFERENCES wtp_attfilebase(id),
  employeeid BIGINT REFERENCES hrpi_employee(id), assignment BIGINT,
  orgid BIGINT REFERENCES bos_org(id), departmentvid BIGINT REFERENCES haos_adminorghr(id),
  companyvid BIGINT REFERENCES haos_adminorghr(id),
  affiliateadminorgvid BIGINT REFERENCES haos_adminorghr(id), positionvid BIGINT, jobvid BIGINT,
  perattperiodid BIGINT REFERENCES wtp_attperiod(id), owndate DATE, datetype BIGINT,
  shiftvid BIGINT, mode VARCHAR(10), calculatedate TIMESTAMP, createtime TIMESTAMP,
  reckoner BIGINT);
CREATE TABLE wtte_attrecorddetail (id BIGINT PRIMARY KEY,
  attmain BIGINT REFERENCES wtte_attrecordbase(id), attitemid BIGINT REFERENCES wtbd_attitem(id),
  attitemvid BIGINT REFERENCES wtbd_attitem(id), attitemtype VARCHAR(10),
  valuelong DECIMAL(23,10), valuestring VARCHAR(100));

-- Period attendance totals
CREATE TABLE wtte_atttotalbase (id BIGINT PRIMARY KEY, versionid BIGINT,
  attfilevid BIGINT REFERENCES wtp_attfilebase(id), attfileid BIGINT REFERENCES wtp_attfilebase(id),
  employeeid BIGINT REFERENCES hrpi_employee(id), assignment BIGINT,
  orgid BIGINT REFERENCES bos_org(id), departmentvid BIGINT REFERENCES haos_adminorghr(id),
  companyvid BIGINT REFERENCES haos_adminorghr(id),
  affiliateadminorgvid BIGINT REFERENCES haos_adminorghr(id), positionvid BIGINT, jobvid BIGINT,
  perattperiodid BIGINT REFERENCES wtp_attperiod(id), attperattperiodid VARCHAR(40),
  perperiodbegindate DATE, perperiodenddate DATE, calculatedate TIMESTAMP,
  createtime TIMESTAMP, reckoner BIGINT);
CREATE TABLE wtte_atttotaldetail (id BIGINT PRIMARY KEY,
  attmain BIGINT REFERENCES wtte_atttotalbase(id),
  perattperiodid BIGINT REFERENCES wtp_attperiod(id), attitemid BIGINT REFERENCES wtbd_attitem(id),
  attitemvid BIGINT REFERENCES wtbd_attitem(id), valuelong DECIMAL(23,10));
-- Settle info of a file's period; joined on attfile/attperiod/perattperiod
CREATE TABLE wtte_settleinfo (id BIGINT PRIMARY KEY, attfile BIGINT REFERENCES wtp_attfilebase(id),
  attperiod BIGINT REFERENCES wtp_attperiod(id), perattperiod VARCHAR(40),
  lockstatus VARCHAR(10), storagestatus VARCHAR(10), lockdate TIMESTAMP, storagedate TIMESTAMP,
  frozendate TIMESTAMP);

-- Accumulation
CREATE TABLE wtte_accmtrecord (id BIGINT PRIMARY KEY,
  attfilevid BIGINT REFERENCES wtp_attfilebase(id), attfileid BIGINT REFERENCES wtp_attfilebase(id),
  orgid BIGINT REFERENCES bos_org(id), attitemid BIGINT REFERENCES wtbd_attitem(id),
  attitemvid BIGINT REFERENCES wtbd_attitem(id), owndate DATE, accmtdimension VARCHAR(20),
  accmtstartdate DATE, accmtactstartdate DATE, valuelong DECIMAL(23,10),
  calculatedate TIMESTAMP, createtime TIMESTAMP, reckoner BIGINT);
CREATE TABLE wtte_accmtperiod (id BIGINT PRIMARY KEY,
  attfilevid BIGINT REFERENCES wtp_attfilebase(id), attfileid BIGINT REFERENCES wtp_attfilebase(id),
  orgid BIGINT REFERENCES bos_org(id), attitemid BIGINT REFERENCES wtbd_attitem(id),
  attitemvid BIGINT REFERENCES wtbd_attitem(id), accmtdimension VARCHAR(20),
  accmtcycunit VARCHAR(20), cycsetid BIGINT, periodnum INT, accmtstartdate DATE,
  accmtenddate DATE, accmtactstartdate DATE, accmtactenddate DATE, valuelong DECIMAL(23,10),
  datasource VARCHAR(20), calculatedate TIMESTAMP, reckoner BIGINT);

-- Quota lines and carry-down records; amounts are stored as 0, never null, as the platform does
CREATE TABLE wtp_qtlinedetail (id BIGINT PRIMARY KEY, org BIGINT REFERENCES bos_org(id),
  attfileid BIGINT REFERENCES wtp_attfilebase(id), attfilebo BIGINT REFERENCES wtp_attfilebase(id),
  qttype BIGINT REFERENCES wtp_qttype(id), busstatus VARCHAR(10), genstartdate DATE,
  genenddate DATE, usestartdate DATE, useenddate DATE, periodcircleid BIGINT, periodnum INT,
  ownvalue DECIMAL(23,10) DEFAULT 0 NOT NULL, usablevalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  freezevalue DECIMAL(23,10) DEFAULT 0 NOT NULL, usedvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  useodvalue DECIMAL(23,10) DEFAULT 0 NOT NULL, pastvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  invalidvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  canbeodinvlidvalue DECIMAL(23,10) DEFAULT 0 NOT NULL, cdedvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  settlementvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  invalidodvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  genvalueid BIGINT REFERENCES wtp_qtdetail(id), invalidvalueid BIGINT REFERENCES wtp_qtdetail(id),
  ownvalueid BIGINT REFERENCES wtp_qtdetail(id), usablevalueid BIGINT REFERENCES wtp_qtdetail(id),
  freezevalueid BIGINT REFERENCES wtp_qtdetail(id), usedvalueid BIGINT REFERENCES wtp_qtdetail(id),
  useodvalueid BIGINT REFERENCES wtp_qtdetail(id));
CREATE TABLE wtp_qtcarryrecord (id BIGINT PRIMARY KEY,
  qtlinedetail BIGINT REFERENCES wtp_qtlinedetail(id),
  pastvalueid BIGINT REFERENCES wtp_qtdetail(id), pastvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  invalidodvalueid BIGINT REFERENCES wtp_qtdetail(id),
  canbeodinvlidvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  slementvalueid BIGINT REFERENCES wtp_qtdetail(id), settlementvalue DECIMAL(23,10) DEFAULT 0 NOT NULL,
  cdedvalueid BIGINT REFERENCES wtp_qtdetail(id));

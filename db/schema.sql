-- UFR Квартплата: database schema for MariaDB/MySQL (tables and columns used by the server code) and base data.
-- Load into an empty database chosen by the caller, e.g.: mysql ufr < db/schema.sql

-- =====================================================================
-- System, login and settings registry
-- =====================================================================

CREATE TABLE users (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(50) NOT NULL,
  password VARCHAR(50) COLLATE utf8mb4_bin NOT NULL,
  fullname VARCHAR(100),
  del INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sysproperty (
  sysversion INT NOT NULL DEFAULT 0,
  time_checkpoint DATETIME,
  cp VARCHAR(255),
  cd VARCHAR(255),
  cr VARCHAR(255),
  cu VARCHAR(255),
  db_guid VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE reg_node (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nam VARCHAR(255) NOT NULL,
  parent_node INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE reg_value (
  addr_reg_node INT NOT NULL,
  nam VARCHAR(255) NOT NULL,
  val TEXT,
  tip VARCHAR(50),
  sort INT NOT NULL DEFAULT 0,
  PRIMARY KEY (addr_reg_node, nam)
) DEFAULT CHARSET=utf8mb4;

-- =====================================================================
-- Dictionaries
-- =====================================================================

CREATE TABLE d_organization (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  info VARCHAR(255),
  info1 VARCHAR(255),
  addr_d_type INT,
  krec DECIMAL(15,10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_rkz (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  code VARCHAR(50),
  d_name VARCHAR(255),
  code_log VARCHAR(255),
  code_pas DATETIME,
  code_last_export DATETIME,
  code_db VARCHAR(50),
  code_de VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_tsg (
  id INT NOT NULL PRIMARY KEY,
  addr_rkz INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_settlement (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_street (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  addr_d_settlement INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_home (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(50),
  num INT,
  region VARCHAR(255),
  settlement VARCHAR(255),
  street VARCHAR(255),
  addr_d_street INT,
  addr_d_properties INT,
  addr_tsj INT,
  space_not_living DECIMAL(15,2) NOT NULL DEFAULT 0,
  not_battery INT NOT NULL DEFAULT 0,
  date_not_battery DATE,
  fias_guid VARCHAR(64),
  vid INT NOT NULL DEFAULT 2,
  notgisgkh INT NOT NULL DEFAULT 0,
  kvit_fiz VARCHAR(255),
  kvit_urid VARCHAR(255),
  del INT NOT NULL DEFAULT 0,
  del_date DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_flat (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_home INT,
  flat VARCHAR(20),
  room VARCHAR(20) NOT NULL DEFAULT '',
  entrance VARCHAR(20),
  area_p DECIMAL(15,2),
  area_g DECIMAL(15,2),
  harac_p INT NOT NULL DEFAULT 0,
  tip_p INT NOT NULL DEFAULT 1,
  g_kadastr_num VARCHAR(100),
  gis_id VARCHAR(100),
  weight INT,
  del_date DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_service_group (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  d_name VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_service (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  brief_name VARCHAR(100),
  code VARCHAR(20),
  tip INT NOT NULL DEFAULT 1,
  vid INT NOT NULL DEFAULT 0,
  code_gis VARCHAR(20),
  communal_res VARCHAR(100),
  grupa VARCHAR(100),
  weight INT,
  check_ipu_end VARCHAR(50),
  del_date DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_facility (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_service INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_performer (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  tokenlk VARCHAR(255),
  kv_isp VARCHAR(255),
  adress VARCHAR(255),
  bank_name VARCHAR(255),
  bank_bik VARCHAR(20),
  bank_rs VARCHAR(30),
  bank_ks VARCHAR(30),
  bank_cbc VARCHAR(30),
  bank_ufk VARCHAR(255),
  tip INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_rschet (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  d_name VARCHAR(255),
  bank_rs VARCHAR(30),
  bank_name VARCHAR(255),
  bank_bik VARCHAR(20),
  bank_ks VARCHAR(30),
  inn VARCHAR(20),
  bank_kpp VARCHAR(20),
  code_p VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_tarif_list (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date_registry DATE,
  num VARCHAR(50),
  type_doc INT NOT NULL,
  sub_percent DECIMAL(15,2),
  metod INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_tarif (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_tarif_list INT NOT NULL,
  addr_d_facility INT NOT NULL,
  addr_d_service INT NOT NULL,
  type_calc INT NOT NULL DEFAULT 1,
  t_1_1 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_1_2 DECIMAL(15,5) NOT NULL DEFAULT 0,
  t_1_3 DECIMAL(15,5) NOT NULL DEFAULT 0,
  t_1_4 VARCHAR(20),
  t_2_1 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_2_2 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_3_1 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_3_2 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_4_1 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_4_2 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_4_3 DECIMAL(15,2) NOT NULL DEFAULT 0,
  t_4_4 VARCHAR(20),
  t_5_1 DECIMAL(15,5) NOT NULL DEFAULT 0,
  t_5_2 DECIMAL(15,5) NOT NULL DEFAULT 0,
  t_5_3 DECIMAL(15,5) NOT NULL DEFAULT 0,
  t_5_4 DECIMAL(15,5) NOT NULL DEFAULT 0,
  t_5_5 DECIMAL(15,5) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_percent (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_tarif_list INT NOT NULL,
  addr_service INT NOT NULL,
  type_calc INT NOT NULL DEFAULT 0,
  addr_category INT NOT NULL,
  addr_zakon INT NOT NULL DEFAULT 0,
  fb DECIMAL(15,2) NOT NULL DEFAULT 0,
  socnorm INT NOT NULL DEFAULT 0,
  nakogo INT NOT NULL DEFAULT 0,
  fedb DECIMAL(15,2) NOT NULL DEFAULT 0,
  fedsocnorm INT NOT NULL DEFAULT 0,
  fednakogo INT NOT NULL DEFAULT 0,
  type_msp INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_subsidy (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_tarif_list INT NOT NULL,
  addr_service INT NOT NULL,
  type_calc INT NOT NULL DEFAULT 0,
  percent DECIMAL(15,2) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_subsidy_dem (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_tarif_list INT NOT NULL,
  addr_dem_group VARCHAR(20) NOT NULL,
  sum_dem DECIMAL(15,2) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE d_cbrf_rate (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  db DATE NOT NULL,
  st DECIMAL(15,4) NOT NULL DEFAULT 0,
  srok DECIMAL(15,0) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

-- =====================================================================
-- Accounts and people
-- =====================================================================

CREATE TABLE b_accounts (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  num_account VARCHAR(50),
  date_modify DATE,
  addr_flat INT,
  addr_home INT,
  block_num VARCHAR(50),
  flat VARCHAR(20),
  room VARCHAR(20),
  addr_tenant INT,
  f VARCHAR(100),
  i VARCHAR(100),
  o VARCHAR(100),
  birthday DATE,
  space DECIMAL(15,2) NOT NULL DEFAULT 0,
  space_extend DECIMAL(15,2) NOT NULL DEFAULT 0,
  subs_sdd DECIMAL(15,2),
  date_recalc DATE,
  date_rec_reg DATE,
  addr_reason INT,
  juridical INT NOT NULL DEFAULT 0,
  second_home INT,
  peni INT NOT NULL DEFAULT 0,
  note VARCHAR(255),
  id_d_performer INT,
  notprinted INT NOT NULL DEFAULT 0,
  adress_dost VARCHAR(255),
  els VARCHAR(50),
  sum_charge DECIMAL(15,2),
  sum_lgot DECIMAL(15,2),
  sum_debst DECIMAL(15,2),
  not_present INT,
  present INT,
  present354 INT,
  k_present DECIMAL(15,4),
  All_facility INT,
  All_facility_chlen INT,
  telefon VARCHAR(100),
  domtelefon VARCHAR(100),
  dost_email VARCHAR(100),
  notlk INT NOT NULL DEFAULT 0,
  notgisgkh INT NOT NULL DEFAULT 0,
  del_date DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_accounts_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  num_account VARCHAR(50),
  date_modify DATE,
  addr_flat INT,
  addr_home INT,
  block_num VARCHAR(50),
  flat VARCHAR(20),
  room VARCHAR(20),
  addr_tenant INT,
  f VARCHAR(100),
  i VARCHAR(100),
  o VARCHAR(100),
  birthday DATE,
  space DECIMAL(15,2) NOT NULL DEFAULT 0,
  space_extend DECIMAL(15,2) NOT NULL DEFAULT 0,
  subs_sdd DECIMAL(15,2),
  date_recalc DATE,
  date_rec_reg DATE,
  addr_reason INT,
  juridical INT NOT NULL DEFAULT 0,
  second_home INT,
  peni INT NOT NULL DEFAULT 0,
  note VARCHAR(255),
  id_d_performer INT,
  notprinted INT NOT NULL DEFAULT 0,
  adress_dost VARCHAR(255),
  sum_charge DECIMAL(15,2),
  sum_lgot DECIMAL(15,2),
  not_present INT,
  present INT,
  present354 INT,
  k_present DECIMAL(15,4) NOT NULL DEFAULT 0,
  All_facility INT,
  All_facility_chlen INT,
  gis_els VARCHAR(50),
  gis_idpd VARCHAR(100),
  fl_not_battery INT NOT NULL DEFAULT 0,
  doc_uuid VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_fio (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  f VARCHAR(100),
  i VARCHAR(100),
  o VARCHAR(100),
  birthday DATE,
  sex INT,
  tip INT,
  tip_doc INT,
  numdoc VARCHAR(50),
  serdoc VARCHAR(50),
  date_out DATE,
  ogrn VARCHAR(50),
  mesto_rogd_resp VARCHAR(255),
  mesto_rogd_rayon VARCHAR(255),
  mesto_rogd_gorod VARCHAR(255),
  mesto_rogd_selo VARCHAR(255),
  code_distribute VARCHAR(50),
  name_distribute VARCHAR(255),
  addr_distribute INT,
  snils VARCHAR(20),
  inn VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_residents (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_account INT,
  addr_flat INT,
  addr_resident INT,
  f VARCHAR(100),
  i VARCHAR(100),
  o VARCHAR(100),
  birthday DATE,
  addr_category INT NOT NULL DEFAULT 1,
  addr_d_relatives INT,
  in_family INT,
  not_present INT,
  residents_begin DATE,
  residents_end DATE,
  lgota_end DATE,
  date_not_present_begin DATE,
  date_not_present DATE,
  doc_attributs VARCHAR(255),
  addr_demgroup VARCHAR(20),
  nusv VARCHAR(50),
  addr_mesto_raboty INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_residents_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date_modify DATE,
  addr_flat INT,
  addr_resident INT,
  f VARCHAR(100),
  i VARCHAR(100),
  o VARCHAR(100),
  birthday DATE,
  addr_category INT NOT NULL DEFAULT 1,
  addr_d_relatives INT,
  in_family INT,
  residents_begin DATE,
  residents_end DATE,
  lgota_end DATE,
  date_not_present_begin DATE,
  date_not_present DATE,
  doc_attributs VARCHAR(255),
  addr_demgroup VARCHAR(20),
  nusv VARCHAR(50),
  addr_mesto_raboty INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_ownership (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_b_fio INT,
  id_d_flat INT,
  quota1 DECIMAL(15,0),
  quota2 DECIMAL(15,0),
  quota_metr DECIMAL(15,2),
  docs_bases VARCHAR(255),
  doc_nomer VARCHAR(100),
  doc_date DATE,
  egrp_date DATE,
  del_date DATE
) DEFAULT CHARSET=utf8mb4;

-- =====================================================================
-- Calculation
-- =====================================================================

CREATE TABLE b_calculation (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_account INT NOT NULL,
  addr_d_service INT NOT NULL,
  id_d_rschet INT,
  addr_d_provider INT,
  addr_d_facility INT,
  note VARCHAR(255),
  tarif DECIMAL(15,5) NOT NULL DEFAULT 0,
  group_pr DECIMAL(15,6) NOT NULL DEFAULT 0,
  person_pr DECIMAL(15,6) NOT NULL DEFAULT 100,
  expense DECIMAL(15,4) NOT NULL DEFAULT 0,
  expense_add DECIMAL(15,4) NOT NULL DEFAULT 0,
  expense_recalc DECIMAL(15,4) NOT NULL DEFAULT 0,
  expense_fact DECIMAL(15,4) NOT NULL DEFAULT 0,
  meter_flag INT NOT NULL DEFAULT 0,
  meter_mode INT NOT NULL DEFAULT 0,
  meter_mode_calc INT,
  meter_fl_beg DECIMAL(15,4),
  meter_fl_end DECIMAL(15,4),
  normativ1 DECIMAL(15,5),
  k307 DECIMAL(15,3) NOT NULL DEFAULT 0,
  korrect307 DECIMAL(15,2) NOT NULL DEFAULT 0,
  korrect307Si DECIMAL(15,2),
  korrect307Pi DECIMAL(15,2),
  korrect307f INT,
  korrect307_recalc DECIMAL(15,2),
  space_home DECIMAL(15,2),
  s_mop DECIMAL(15,2),
  s_ind DECIMAL(15,2),
  s_ipu DECIMAL(15,2),
  razn_meter_end DECIMAL(15,4),
  razn_home_fact DECIMAL(15,4),
  razn_kv_dom DECIMAL(15,4),
  razn_kv DECIMAL(15,4),
  formcalc354 INT,
  addarg DECIMAL(15,2),
  ktk_expense_add DECIMAL(15,4),
  ktk_charged_odn DECIMAL(15,2),
  inst_ipu INT NOT NULL DEFAULT 0,
  inst_date DATE,
  edin_izm VARCHAR(20),
  prime_cost DECIMAL(15,2),
  charged DECIMAL(15,2) NOT NULL DEFAULT 0,
  charged_recalc DECIMAL(15,2) NOT NULL DEFAULT 0,
  charged_odn DECIMAL(15,2),
  facility DECIMAL(15,2) NOT NULL DEFAULT 0,
  facility_recalc DECIMAL(15,2) NOT NULL DEFAULT 0,
  subsidy DECIMAL(15,2),
  subsidy_recalc DECIMAL(15,2),
  sn DECIMAL(15,4),
  sum_sn DECIMAL(15,2),
  snfz DECIMAL(15,4),
  sum_snfz DECIMAL(15,2),
  normativ_exp DECIMAL(15,5),
  normativ DECIMAL(15,5),
  normativ_odn DECIMAL(15,5),
  normativ_soc DECIMAL(15,5),
  k_pov DECIMAL(15,2),
  k_pov_charged DECIMAL(15,2),
  k_pov_charged_recalc DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_calculation_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_account INT NOT NULL,
  addr_d_service INT NOT NULL,
  id_d_rschet INT,
  addr_d_provider INT,
  addr_d_facility INT,
  note VARCHAR(255),
  tarif DECIMAL(15,5) NOT NULL DEFAULT 0,
  group_pr DECIMAL(15,6) NOT NULL DEFAULT 0,
  person_pr DECIMAL(15,6) NOT NULL DEFAULT 100,
  expense DECIMAL(15,4) NOT NULL DEFAULT 0,
  expense_add DECIMAL(15,4) NOT NULL DEFAULT 0,
  expense_recalc DECIMAL(15,4) NOT NULL DEFAULT 0,
  expense_fact DECIMAL(15,4) NOT NULL DEFAULT 0,
  meter_flag INT NOT NULL DEFAULT 0,
  meter_mode INT NOT NULL DEFAULT 0,
  meter_mode_calc INT,
  meter_fl_beg DECIMAL(15,4),
  meter_fl_end DECIMAL(15,4),
  normativ1 DECIMAL(15,5),
  k307 DECIMAL(15,3) NOT NULL DEFAULT 0,
  korrect307 DECIMAL(15,2) NOT NULL DEFAULT 0,
  korrect307Si DECIMAL(15,2),
  korrect307Pi DECIMAL(15,2),
  korrect307f INT,
  korrect307_recalc DECIMAL(15,2),
  space_home DECIMAL(15,2),
  s_mop DECIMAL(15,2),
  s_ind DECIMAL(15,2),
  s_ipu DECIMAL(15,2),
  razn_meter_end DECIMAL(15,4),
  razn_home_fact DECIMAL(15,4),
  razn_kv_dom DECIMAL(15,4),
  razn_kv DECIMAL(15,4),
  formcalc354 INT,
  addarg DECIMAL(15,2),
  ktk_expense_add DECIMAL(15,4),
  ktk_charged_odn DECIMAL(15,2),
  inst_ipu INT NOT NULL DEFAULT 0,
  inst_date DATE,
  edin_izm VARCHAR(20),
  prime_cost DECIMAL(15,2),
  charged DECIMAL(15,2) NOT NULL DEFAULT 0,
  charged_recalc DECIMAL(15,2) NOT NULL DEFAULT 0,
  charged_odn DECIMAL(15,2) NOT NULL DEFAULT 0,
  facility DECIMAL(15,2) NOT NULL DEFAULT 0,
  facility_recalc DECIMAL(15,2) NOT NULL DEFAULT 0,
  subsidy DECIMAL(15,2),
  subsidy_recalc DECIMAL(15,2),
  sn DECIMAL(15,4),
  sum_sn DECIMAL(15,2),
  snfz DECIMAL(15,4),
  sum_snfz DECIMAL(15,2),
  normativ_exp DECIMAL(15,5),
  normativ DECIMAL(15,5) NOT NULL DEFAULT 0,
  normativ_odn DECIMAL(15,5),
  normativ_soc DECIMAL(15,5),
  normativ_ktk DECIMAL(15,5),
  k_pov DECIMAL(15,2),
  k_pov_charged DECIMAL(15,2),
  k_pov_charged_recalc DECIMAL(15,2),
  vid INT,
  type_calc INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_calculation_rep_rec (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  addr_d_service INT NOT NULL,
  date_modify DATE,
  period DATE,
  hand_mode INT NOT NULL DEFAULT 0,
  charged_old DECIMAL(15,2),
  charged_new DECIMAL(15,2),
  charged_rec DECIMAL(15,2) NOT NULL DEFAULT 0,
  facility_old DECIMAL(15,2),
  facility_new DECIMAL(15,2),
  facility_rec DECIMAL(15,2),
  k_pov_rec DECIMAL(15,2),
  korrect307_rec DECIMAL(15,2),
  note VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_calc_parm (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_account INT NOT NULL,
  addr_d_service INT NOT NULL,
  p_key INT NOT NULL,
  p_val VARCHAR(255),
  db DATE,
  de DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_category_fio (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  addr_d_service INT,
  addr_d_category INT,
  addr_b_fio INT,
  sum DECIMAL(15,2),
  sum_sn DECIMAL(15,2),
  sum_recalc DECIMAL(15,2),
  sumfz DECIMAL(15,2),
  sumrz DECIMAL(15,2),
  procent DECIMAL(15,2),
  procentfz DECIMAL(15,2),
  nakogo INT,
  socnorm INT,
  sostav INT,
  nakogofz INT,
  socnormfz INT,
  sostavfz INT,
  present INT,
  addr_zakon INT,
  type_msp INT,
  addr_mesto_raboty INT,
  normativ DECIMAL(15,5),
  tarif DECIMAL(15,5),
  edizm VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_category_fio_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  addr_d_service INT,
  addr_d_category INT,
  addr_b_fio INT,
  sum DECIMAL(15,2),
  sum_sn DECIMAL(15,2),
  sum_recalc DECIMAL(15,2),
  sumfz DECIMAL(15,2) NOT NULL DEFAULT 0,
  sumrz DECIMAL(15,2) NOT NULL DEFAULT 0,
  procent DECIMAL(15,2),
  procentfz DECIMAL(15,2),
  nakogo INT,
  socnorm INT,
  sostav INT,
  nakogofz INT,
  socnormfz INT,
  sostavfz INT,
  present INT,
  addr_zakon INT,
  type_msp INT,
  addr_mesto_raboty INT,
  normativ DECIMAL(15,5),
  tarif DECIMAL(15,5),
  edizm VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_category_fio_rep_rec (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  addr_d_service INT,
  addr_b_fio INT,
  addr_d_category INT,
  period DATE,
  sum DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_category_fio_recalc (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  addr_b_fio INT,
  addr_d_service INT,
  addr_d_category INT,
  addr_mesto_raboty INT,
  period DATE,
  sumr DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE paycache (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  period DATE NOT NULL,
  remain DECIMAL(15,2) NOT NULL DEFAULT 0,
  charge DECIMAL(15,2) NOT NULL DEFAULT 0,
  paid DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_remain DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_charge DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_paid DECIMAL(15,2) NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE paycache_pr (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_b_accounts INT NOT NULL,
  period DATE NOT NULL,
  remain DECIMAL(15,2) NOT NULL DEFAULT 0,
  charge DECIMAL(15,2) NOT NULL DEFAULT 0,
  paid DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_remain DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_charge DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_paid DECIMAL(15,2) NOT NULL DEFAULT 0,
  addr_provider INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE paypackage (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dateregistred DATE,
  addr_d_paymode INT,
  addr_d_organization INT,
  num VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE paykassa (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date_time DATETIME,
  receipt_sum DECIMAL(15,2),
  receipt_type VARCHAR(50),
  fn VARCHAR(50),
  fiscal_sign VARCHAR(50),
  document_number VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE paypackageticket (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_paypackage INT NOT NULL,
  addr_b_accounts INT NOT NULL,
  summa DECIMAL(15,2) NOT NULL DEFAULT 0,
  p_summa DECIMAL(15,2) NOT NULL DEFAULT 0,
  datepayd DATE,
  datecharge DATE,
  addr_d_provider INT,
  peni_bp_doc_id INT,
  id_paykassa INT,
  number VARCHAR(50),
  dbid VARCHAR(50),
  sort_kv INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_peni_calc (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_paycache INT,
  db DATE,
  de DATE,
  kd INT,
  dolg DECIMAL(15,2),
  sr DECIMAL(15,8),
  razmer DECIMAL(15,2),
  dp DATE,
  oplata DECIMAL(15,2),
  sum3 DECIMAL(15,2),
  flag_k INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE bp_doc007 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_bp_doc INT NOT NULL,
  period DATE,
  pstart DATE,
  calc_charge DECIMAL(15,2),
  calc_paid DECIMAL(15,2),
  peni_vsego DECIMAL(15,2),
  pdb DATE,
  pde DATE,
  dolg DECIMAL(15,2),
  dolya VARCHAR(10),
  stav DECIMAL(15,4),
  fl_m INT,
  fl_p INT,
  k_dney INT,
  peni DECIMAL(15,2)
) DEFAULT CHARSET=utf8mb4;

-- =====================================================================
-- Meters, house distribution, corrections, exchange
-- =====================================================================

CREATE TABLE b_device (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_account INT,
  addr_d_service INT,
  nom_act VARCHAR(50),
  d_name VARCHAR(255),
  addr_model INT,
  date_start DATE,
  date_register DATE,
  date_unregister DATE,
  date_prover DATE,
  prover_interval INT,
  date_transfer DATE,
  date_last_transfer DATE,
  date_insystemgis DATE,
  meter_fl_beg DECIMAL(15,3) NOT NULL DEFAULT 0,
  meter_fl_end DECIMAL(15,3) NOT NULL DEFAULT 0,
  d_expense DECIMAL(15,4) NOT NULL DEFAULT 0,
  d_expense_recalc DECIMAL(15,4) NOT NULL DEFAULT 0,
  arm_source INT,
  avg_ipu DECIMAL(15,4),
  g_ipu_num VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_device_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  b_device_id INT NOT NULL,
  period DATE NOT NULL,
  date_transfer DATE,
  date_last_transfer DATE,
  meter_fl_beg DECIMAL(15,3) NOT NULL DEFAULT 0,
  meter_fl_end DECIMAL(15,3) NOT NULL DEFAULT 0,
  d_expense DECIMAL(15,4) NOT NULL DEFAULT 0,
  d_expense_recalc DECIMAL(15,4) NOT NULL DEFAULT 0,
  arm_source INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_device_meter_pack (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date_reg DATETIME,
  status INT,
  num VARCHAR(64),
  id_d_rkz INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_device_meter (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_b_device_meter_pack INT,
  b_device_id INT,
  date_reg DATE,
  meter_start DECIMAL(15,4),
  meter DECIMAL(15,4),
  exp DECIMAL(15,4),
  arm_source INT,
  status INT,
  nls VARCHAR(50),
  num VARCHAR(50),
  note VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_device_home (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_home INT NOT NULL,
  id_d_service INT NOT NULL,
  expense DECIMAL(15,4),
  meter_fl_beg DECIMAL(15,4),
  meter_fl_end DECIMAL(15,4),
  meter_fl_beg_calc DECIMAL(15,4),
  meter_fl_end_calc DECIMAL(15,4),
  date_transfer DATE,
  date_register DATE,
  date_unregister DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_device_home_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  b_device_home_id INT NOT NULL,
  period DATE NOT NULL,
  meter_fl_beg DECIMAL(15,4),
  meter_fl_end DECIMAL(15,4),
  expense DECIMAL(15,4),
  date_transfer DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_d_home_d_facility (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  addr_d_home INT NOT NULL,
  addr_d_facility INT NOT NULL,
  addr_d_service INT NOT NULL,
  addr_d_provider INT,
  id_d_rschet INT,
  edin_izm VARCHAR(20),
  metod INT NOT NULL DEFAULT 0,
  tipcalc INT NOT NULL DEFAULT 1,
  tipcalc1 INT NOT NULL DEFAULT 1,
  meter_flag INT NOT NULL DEFAULT 0,
  meter_beg DECIMAL(15,4),
  meter_end DECIMAL(15,4),
  expense DECIMAL(15,4),
  expense_fact DECIMAL(15,4),
  expense_dop DECIMAL(15,4),
  exp_kvartir DECIMAL(15,4),
  exp_domov DECIMAL(15,4),
  exp_not_living DECIMAL(15,4),
  exp_fact DECIMAL(15,4),
  exp_on_metr DECIMAL(15,6),
  exp_on_man DECIMAL(15,6),
  spacew DECIMAL(15,2),
  space_living DECIMAL(15,2),
  mansw INT,
  manswmeter INT,
  k307 DECIMAL(15,3),
  rest_odn_in DECIMAL(15,4),
  rest_odn_out DECIMAL(15,4),
  s_mop DECIMAL(15,2),
  date_distrib DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_d_home_d_facility_rep (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  period DATE NOT NULL,
  addr_d_home INT NOT NULL,
  addr_d_facility INT NOT NULL,
  addr_d_service INT NOT NULL,
  addr_d_provider INT,
  id_d_rschet INT,
  edin_izm VARCHAR(20),
  metod INT NOT NULL DEFAULT 0,
  tipcalc INT NOT NULL DEFAULT 1,
  tipcalc1 INT NOT NULL DEFAULT 1,
  meter_flag INT NOT NULL DEFAULT 0,
  meter_beg DECIMAL(15,4),
  meter_end DECIMAL(15,4),
  expense DECIMAL(15,4),
  expense_fact DECIMAL(15,4),
  expense_dop DECIMAL(15,4),
  exp_kvartir DECIMAL(15,4),
  exp_domov DECIMAL(15,4),
  exp_not_living DECIMAL(15,4),
  exp_fact DECIMAL(15,4),
  exp_on_metr DECIMAL(15,6),
  exp_on_man DECIMAL(15,6),
  spacew DECIMAL(15,2),
  space_living DECIMAL(15,2),
  mansw INT,
  manswmeter INT,
  k307 DECIMAL(15,3),
  rest_odn_in DECIMAL(15,4),
  rest_odn_out DECIMAL(15,4),
  date_distrib DATE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_d_home_korrect (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  period DATE,
  addr_d_home INT NOT NULL,
  addr_d_service INT NOT NULL,
  addr_d_facility INT,
  tip_calc INT NOT NULL DEFAULT 3,
  db DATE,
  de DATE,
  s_provider DECIMAL(15,2) NOT NULL DEFAULT 0,
  meter_flag INT NOT NULL DEFAULT 0,
  mode_flag INT NOT NULL DEFAULT 0,
  s_fact DECIMAL(15,4),
  s_kvart DECIMAL(15,4),
  s_norm DECIMAL(15,4),
  s_korrect_kvart DECIMAL(15,2),
  s_korrect_norm DECIMAL(15,2),
  pl_all DECIMAL(15,4),
  pl_kvart DECIMAL(15,4),
  pl_norm DECIMAL(15,4),
  note TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_d_home_korrect_detail (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_l_d_home_korrect INT NOT NULL,
  addr_b_accounts INT,
  num_account VARCHAR(50),
  sm DECIMAL(15,2),
  komment TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE l_rf11 (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_d_rkz INT NOT NULL,
  id_d_service INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_bad_quality (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_d_service INT,
  id_d_bad_quality INT,
  date_modify DATE,
  procent_itog DECIMAL(15,2) NOT NULL DEFAULT 0,
  service_volume INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_bad_quality_det (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_b_bad_quality INT NOT NULL,
  id_b_accounts INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_message (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  date_b DATE,
  date_e DATE,
  descript VARCHAR(255),
  messagetext TEXT,
  fl_lk VARCHAR(10),
  fl_kvit VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE b_message_det (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  id_b_message INT NOT NULL,
  id_d_home INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- =====================================================================
-- Base data
-- =====================================================================

INSERT INTO sysproperty (sysversion, time_checkpoint, cp, cd, cr, cu, db_guid) VALUES (952, now(), '', '', '', '', NULL);

INSERT INTO users (username, password, fullname, del) VALUES ('admin', 'admin', 'Администратор', 0);

INSERT INTO d_organization (id, name, info, info1, addr_d_type, krec) VALUES (1000, 'Общее', '', '', 6, NULL);

INSERT INTO reg_node (id, nam, parent_node) VALUES (501, 'Настройки пользователя системы', 500);
INSERT INTO reg_node (id, nam, parent_node) VALUES (502, 'Сведения об организации', 501);
INSERT INTO reg_node (id, nam, parent_node) VALUES (503, 'Константы системы', 501);
INSERT INTO reg_node (id, nam, parent_node) VALUES (504, 'Счет квитанция', 501);
INSERT INTO reg_node (id, nam, parent_node) VALUES (505, 'Настройки системы', 500);
INSERT INTO reg_node (id, nam, parent_node) VALUES (506, 'Настройки администратора', 500);
INSERT INTO reg_node (id, nam, parent_node) VALUES (507, 'Глобальные преременные', 506);
INSERT INTO reg_node (id, nam, parent_node) VALUES (508, 'Расчет', 506);
INSERT INTO reg_node (id, nam, parent_node) VALUES (509, 'Пени', 508);
INSERT INTO reg_node (id, nam, parent_node) VALUES (510, 'Журнал учета домов', 506);

INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (504, 'Заголовок', 'за жилищно-коммунальные услуги', 'Строка', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (507, 'Использовать тестовую среду для личного кабинета', 'Нет', 'Да/Нет', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (507, 'Использовать тестовую среду для сервиса rf11.ru', 'Нет', 'Да/Нет', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (508, 'Разрешить расчет мер соцподдержки', 'Да', 'Да/Нет', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (508, 'Расчет остатков по поставщикам', 'Да', 'Да/Нет', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (508, 'Контроль общедомового распределения', 'Нет', 'Да/Нет', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (509, 'Разрешить расчет пени', 'Нет', 'Да/Нет', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (509, 'Коэффициент ставки рефинансирования (СР/100/300)', '0.00031667', 'Число', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (509, 'Повышенный коэффициент ставки рефинансирования (СР/100/130)', '0.00073077', 'Число', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (509, 'Начислять при долге свыше', '0.00', 'Число', 0);
INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (510, 'Контроль кода дома по ФИАС', 'Нет', 'Да/Нет', 0);

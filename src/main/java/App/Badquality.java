package App;

import java.math.BigDecimal;

/*
 * АКТ О НЕКАЧЕСТВЕННОМ ПРЕДОСТАВЛЕНИИ (ПЕРЕРЫВЕ) УСЛУГИ по лицевому счету
 * (строка b_bad_quality_det с заголовком b_bad_quality)
 *
 */
public class Badquality {

    public String id;                // b_bad_quality_det.id
    public String id_d_service;      // услуга
    public BigDecimal procent_itog;  // итоговый процент снижения
    public int service_volume;       // 0 - снижение объема, 1 - снижение размера платы
    public String id_d_bad_quality;  // вид акта
}

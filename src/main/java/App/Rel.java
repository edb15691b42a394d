package App;

/*
 * СТЕПЕНЬ РОДСТВА (b_residents.addr_d_relatives) для справки о составе семьи
 *
 * Код - отношение проживающего к нанимателю (1 - сам наниматель).
 * Пол (b_fio.sex): 1 - женский, иначе мужской.
 *
 */
public class Rel {

    public static final int НАНИМАТЕЛЬ = 1;

    // {мужской, женский} по коду addr_d_relatives
    private static final String[][] Степени = {
        {"", ""},                        // 0 не указано
        {"наниматель", "наниматель"},    // 1
        {"муж", "жена"},                 // 2 супруг(а)
        {"сын", "дочь"},                 // 3
        {"отец", "мать"},                // 4
        {"брат", "сестра"},              // 5
        {"внук", "внучка"},              // 6
        {"дедушка", "бабушка"},          // 7
        {"зять", "невестка"},            // 8 супруг(а) сына или дочери
        {"племянник", "племянница"},     // 9
        {"дядя", "тетя"},                // 10
    };

    // обратное отношение: кем приходится наниматель тому, у кого код status
    private static final int[] Обратные = {0, 0, 2, 4, 3, 5, 7, 6, 0, 10, 9};

    private static String слово(int status, int sex) {
        if (status < 0 || status >= Степени.length) {
            return (sex == 1) ? "родственница" : "родственник";
        }
        return Степени[status][(sex == 1) ? 1 : 0];
    }

    /**
     * Кем приходится проживающий заявителю
     * @param status код родства проживающего к нанимателю
     * @param sex пол проживающего
     * @param relativeTo код родства заявителя к нанимателю
     * @return
     */
    public static String getStatusStr(int status, int sex, int relativeTo) {
        if (relativeTo == НАНИМАТЕЛЬ || relativeTo == 0) {
            return слово(status, sex);
        }
        if (status == НАНИМАТЕЛЬ) {
            if (relativeTo < Обратные.length && Обратные[relativeTo] != 0) {
                return слово(Обратные[relativeTo], sex);
            }
            return слово(НАНИМАТЕЛЬ, sex);
        }
        String Слово = слово(status, sex);
        if (Слово.length() == 0) {
            return Слово;
        }
        return Слово + " нанимателя";
    }
}

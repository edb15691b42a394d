/*
 * Shows the memory of the running JVM as text and as a scrolling line graph of used memory. The
 * panel holds a single Surface, which samples Runtime totals into a fixed buffer of 200 values. It
 * samples once in its constructor and then once per second on a daemon thread, but only after
 * start() is called. sample and paintComponent are synchronized on the Surface, so a paint never
 * sees the buffer mid-shift. Used memory is computed as allocated minus free.
 */
package Visual;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

// Вкладка "Память": память JVM (выделено / занято / свободно) и график занятой памяти за последние отсчеты
public class MemoryMonitor extends JPanel {

    public Surface surf;

    public MemoryMonitor() {
        setLayout(new BorderLayout());
        surf = new Surface();
        add(surf, BorderLayout.CENTER);
    }

    public static class Surface extends JComponent implements Runnable {

        private static final int HISTORY = 200;      // отсчетов в графике
        private static final long PERIOD = 1000;     // мс между отсчетами
        private static final long MB = 1024 * 1024;

        private final long[] used = new long[HISTORY];
        private int count = 0;                        // заполнено отсчетов
        private long total, free, max;
        private Thread thread;

        public Surface() {
            setBackground(Color.BLACK);
            setPreferredSize(new Dimension(300, 200));
            sample();
        }

        /**
         * Only the first call creates the thread, so repeated calls are harmless. A daemon thread
         * does not keep the JVM alive on exit.
         */
        public synchronized void start() {
            if (thread == null) {
                thread = new Thread(this, "MemoryMonitor");
                thread.setDaemon(true);
                thread.start();
            }
        }

        /**
         * The loop ends only when the thread is interrupted during its sleep. repaint may be
         * called from this thread because Swing queues the actual painting on the event thread.
         */
        public void run() {
            while (true) {
                sample();
                repaint();
                try {
                    Thread.sleep(PERIOD);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private synchronized void sample() {
            Runtime rt = Runtime.getRuntime();
            total = rt.totalMemory();
            free = rt.freeMemory();
            max = rt.maxMemory();
            // When the buffer is full, every value shifts one slot left and the oldest is dropped.
            // With count 200, the shift makes count 199, and the write below fills slot 199,
            // bringing count back to 200.
            if (count == HISTORY) {
                System.arraycopy(used, 1, used, 0, HISTORY - 1);
                count--;
            }
            used[count++] = total - free;
        }

        protected synchronized void paintComponent(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            g.setColor(getBackground());
            g.fillRect(0, 0, w, h);

            FontMetrics fm = g.getFontMetrics();
            int line = fm.getHeight();
            g.setColor(Color.GREEN);
            g.drawString("Выделено: " + (total / MB) + " МБ  (макс. " + (max / MB) + " МБ)", 5, line);
            g.setColor(Color.YELLOW);
            g.drawString("Занято: " + ((total - free) / MB) + " МБ", 5, 2 * line);
            g.setColor(Color.CYAN);
            g.drawString("Свободно: " + (free / MB) + " МБ", 5, 3 * line);

            // график занятой памяти: по вертикали 0..шкала (выделено или пик в истории), новые отсчеты справа
            int top = 4 * line + 4;
            int gh = h - top - 5;
            int gw = w - 10;
            // The scale is the larger of allocated memory and the highest value in the history, so
            // no point is drawn above the frame even after the heap shrinks.
            long scale = total;
            for (int i = 0; i < count; i++) {
                scale = Math.max(scale, used[i]);
            }
            // A component smaller than 10 pixels for the graph, or a zero scale, shows only the
            // three text lines.
            if (gh < 10 || gw < 10 || scale <= 0) {
                return;
            }
            g.setColor(Color.GREEN);
            g.drawString("Шкала: " + (scale / MB) + " МБ", 5, 4 * line);
            g.setColor(new Color(0, 80, 0));
            g.drawRect(5, top, gw, gh);
            // Draws three horizontal lines at one quarter, half and three quarters of the graph
            // height.
            for (int i = 1; i < 4; i++) {
                g.drawLine(5, top + gh * i / 4, 5 + gw, top + gh * i / 4);
            }
            g.setColor(Color.YELLOW);
            int px = -1, py = -1;
            for (int i = 0; i < count; i++) {
                // The newest sample sits at the right edge, and each older one is gw/199 pixels
                // further left. With gw 290 and a full buffer, sample 0 lands at x 5 and sample
                // 199 at x 295. With fewer samples, the line fills only the right part.
                int x = 5 + gw - (count - 1 - i) * gw / (HISTORY - 1);
                // used[i] is a long, so the product is computed in long without int overflow. A
                // value equal to the scale lands at the top; half the scale, with gh 100, lands 50
                // pixels down.
                int y = top + gh - (int) (used[i] * gh / scale);
                if (px >= 0) {
                    g.drawLine(px, py, x, y);
                } else {
                    // The first point is drawn as a 3x3 dot, so a single sample is still visible.
                    g.fillRect(x - 1, y - 1, 3, 3);
                }
                px = x;
                py = y;
            }
        }
    }

}

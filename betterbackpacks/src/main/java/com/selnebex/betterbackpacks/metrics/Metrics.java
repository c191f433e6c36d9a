package com.selnebex.betterbackpacks.metrics;

import java.util.Map;
import java.util.concurrent.Callable;

import org.bstats.charts.CustomChart;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics. It hands on to the bStats library, which the build shades and relocates into the
 * plugin jar; the chart classes keep the nested names the plugin uses.
 */
public class Metrics {
    private final org.bstats.bukkit.Metrics metrics;

    public Metrics(JavaPlugin plugin, int serviceId) {
        metrics = new org.bstats.bukkit.Metrics(plugin, serviceId);
    }

    public void addCustomChart(CustomChart chart) {
        metrics.addCustomChart(chart);
    }

    public static class SimplePie extends org.bstats.charts.SimplePie {
        public SimplePie(String chartId, Callable<String> callable) {
            super(chartId, callable);
        }
    }

    public static class AdvancedPie extends org.bstats.charts.AdvancedPie {
        public AdvancedPie(String chartId, Callable<Map<String, Integer>> callable) {
            super(chartId, callable);
        }
    }
}

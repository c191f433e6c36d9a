// Stand-in for the Bukkit API (org.bukkit.plugin.RegisteredServiceProvider): a registered provider of a service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> implements Comparable<RegisteredServiceProvider<?>> {
    private final Plugin plugin;
    private final T provider;
    private final ServicePriority priority;

    /**
     * The service argument is dropped here; Bukkit keeps it for getService.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.plugin = plugin;
        this.provider = provider;
        this.priority = priority;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }

    public ServicePriority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(RegisteredServiceProvider<?> other) {
        return other.getPriority().compareTo(priority);
    }
}

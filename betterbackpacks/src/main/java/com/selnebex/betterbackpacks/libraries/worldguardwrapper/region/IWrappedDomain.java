/*
 * Holds player UUIDs and group names, each with read, add and remove operations.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.region;

import java.util.Set;
import java.util.UUID;

public interface IWrappedDomain {

  Set<UUID> getPlayers();
  void addPlayer(UUID uuid);
  void removePlayer(UUID uuid);

  Set<String> getGroups();
  void addGroup(String groupName);
  void removeGroup(String groupName);
}

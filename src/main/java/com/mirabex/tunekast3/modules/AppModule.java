package com.mirabex.tunekast3.modules;

import com.axhive.cache.atlas.AtlasCache;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.google.inject.spi.InjectionPoint;

import java.lang.reflect.Constructor;

/**
 * The app's Guice module (listed in the string-array roboguice_modules).
 */
public class AppModule extends AbstractModule {

	@Override
	protected void configure() {
		bindAtlasCache("current_master");
		bindAtlasCache("podcasts_playlist");
	}

	/**
	 * Each name gets its own singleton AtlasCache, made with the class's injectable constructor.
	 */
	@SuppressWarnings("unchecked")
	private void bindAtlasCache(String name) {
		Constructor<AtlasCache> constructor =
				(Constructor<AtlasCache>) InjectionPoint.forConstructorOf(AtlasCache.class).getMember();
		bind(AtlasCache.class).annotatedWith(Names.named(name)).toConstructor(constructor).in(Singleton.class);
	}
}

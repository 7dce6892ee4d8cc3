package org.java.plugin.ex;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.java.plugin.*;
import org.java.plugin.registry.*;

// One class path over every registered plugin's code libraries.
public class IndexPluginClassLoader extends PluginClassLoader
{
  public IndexPluginClassLoader(PluginManager aManager, ClassLoader parent)
  {
    // No descriptor: the index serves every plugin, not one.
    super(aManager, null, new URL[0], parent);
    pluginsSetChanged();
  }

  @Override
  protected void pluginsSetChanged()
  {
    PluginManager manager = getPluginManager();
    for (PluginDescriptor descr : manager.getRegistry().getPluginDescriptors())
    {
      for (Library library : descr.getLibraries())
      {
        URL url = manager.getPathResolver().resolvePath(library, library.getPath());
        if (library.isCodeLibrary() && !Arrays.asList(getURLs()).contains(url))
        {
          addURL(url);
        }
      }
    }
  }

  @Override
  protected void dispose()
  {
    try
    {
      close();
    }
    catch (IOException ioe)
    {
      // The loader is dropped either way.
    }
  }
}

/*
 * Maps an integer chosen at construction to one of fifteen static factory calls, each returning an
 * h_2 array. The type is fixed for the life of the factory, so every createExtractors call reaches
 * the same factory method and returns whatever it returns.
 */
package extractors;

import io.oblatec.internal.g.h_2;
import io.oblatec.internal.g.l_2;
import io.oblatec.internal.o.c_2;
import io.oblatec.internal.p.c0;
import io.oblatec.internal.p.w_2;

/** A factory for initializing and returning extractor instances that should be used. */
public final class ExtractorFactory implements l_2 {

  /**
   * Values 0 through 13 select a specific case; any other value, negatives included, falls to the
   * default branch.
   */
  public final int extractorType;
  /** Creates the factory. */
  public  ExtractorFactory(int extractorType) {
    this.extractorType = extractorType;
  }

  @Override
  public final h_2[] createExtractors() {
    switch (this.extractorType) {
      case 0:
        return io.oblatec.internal.g.l_2.a();
      case 1:
        return io.oblatec.internal.h.a_2.b();
      case 2:
        return io.oblatec.internal.i.b_2.a();
      case 3:
        return io.oblatec.internal.j.b_2.c();
      case 4:
        return io.oblatec.internal.l.d_2.f();
      case 5:
        return io.oblatec.internal.m.d_2.b();
      case 6:
        return io.oblatec.internal.n.e_2.c();
      case 7:
        return io.oblatec.internal.n.g_2.b();
      case 8:
        return c_2.a();
      case 9:
        return io.oblatec.internal.p.a_2.a();
      case 10:
        return io.oblatec.internal.p.c_2.a();
      case 11:
        return c0.b();
      case 12:
        return io.oblatec.internal.p.e_2.a();
      case 13:
        return w_2.a();
      default:
        return io.oblatec.internal.q.a_2.b();
    }
  }

}

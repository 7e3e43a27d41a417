// Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder: builds object codecs from named fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    // A field has a getter and a codec; a group reads its fields and builds F from their values.
    private final Function<O, F> getter;
    private final MapCodec<F> codec;
    private final List<RecordCodecBuilder<O, ?>> fields;
    private final Function<Object[], F> build;

    @SuppressWarnings("unchecked")
    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec,
                               List<RecordCodecBuilder<O, ?>> fields, Function<Object[], F> build) {
        this.getter = getter;
        this.codec = codec;
        this.fields = fields == null ? List.of(this) : fields;
        this.build = build == null ? values -> (F) values[0] : build;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec, null, null);
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override public void encode(O value, JsonObject into) {
                for (RecordCodecBuilder<O, ?> field : record.fields) field.write(value, into);
            }

            // The first field that throws stops the whole decode, where the public builder gathers
            // each field's error into one DataResult.
            @Override public O decode(JsonObject from) {
                Object[] values = new Object[record.fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = record.fields.get(i).codec.decode(from);
                return record.build.apply(values);
            }
        };
    }

    private void write(O value, JsonObject into) {
        codec.encode(getter.apply(value), into);
    }

    public static final class Mu<O> {}

    public static final class Instance<O> implements Applicative<Mu<O>, Mu<O>> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2,
                                                                 App<Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        /**
         * combine exists only in this stub; the public Instance joins fields through its ap and
         * map methods.
         */
        @Override
        public <R> App<Mu<O>, R> combine(List<? extends App<Mu<O>, ?>> parts, Function<Object[], R> build) {
            List<RecordCodecBuilder<O, ?>> fields = new java.util.ArrayList<>();
            for (App<Mu<O>, ?> part : parts) fields.addAll(((RecordCodecBuilder<O, ?>) part).fields);
            return new RecordCodecBuilder<>(null, null, List.copyOf(fields), build);
        }
    }
}
